/*
 * Lists the keys of a map in a popup. When a key is chosen by Enter or double-click, its mapped
 * value goes to the text area for insertion. The popup is owned by the area's window and never
 * takes focus, so keystrokes stay with the area and ACKeyListener forwards navigation here.
 */
package garvoro.ui.sqlarea;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Autocomplete suggestions under the caret; the text area keeps the focus (see ACKeyListener)
 */
public class ACSuggestionWindow extends JWindow {
	private final SqlJTextArea textArea;
	private final Map items;
	private final JList<Object> list;

	public ACSuggestionWindow(SqlJTextArea textArea, Map items, Point point) {
		super(SwingUtilities.getWindowAncestor(textArea));
		this.textArea = textArea;
		this.items = items;
		// Only the keys are shown; their values are looked up when chosen. The first key is
		// preselected so Enter works at once.
		list = new JList<Object>(items.keySet().toArray());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					chooseSelected();
				}
			}
		});
		getContentPane().add(new JScrollPane(list));
		// The window cannot take focus, so the text area keeps the caret and its key listener.
		setFocusableWindowState(false);
		pack();
		// A null point places the window below the caret.
		setLocation(point != null ? point : caretPoint());
	}

	/** below the caret (SqlJTextArea gives no point with the caret at the end of the text) */
	private Point caretPoint() {
		Point p = new Point();
		try {
			// If the caret position is rejected, p stays at the area's top-left corner, so the
			// window opens there.
			Rectangle r = textArea.modelToView2D(textArea.getCaretPosition()).getBounds();
			p.setLocation(r.x, r.y + r.height);
		} catch (BadLocationException e) {
		}
		SwingUtilities.convertPointToScreen(p, textArea);
		return p;
	}

	public void selectNext() {
		// The index is clamped to the last one: with 5 items, Down at index 4 stays at 4.
		// selectPrevious clamps at 0 the same way.
		select(Math.min(list.getSelectedIndex() + 1, list.getModel().getSize() - 1));
	}

	public void selectPrevious() {
		select(Math.max(list.getSelectedIndex() - 1, 0));
	}

	private void select(int ix) {
		list.setSelectedIndex(ix);
		list.ensureIndexIsVisible(ix);
	}

	/** replaces the edited word with the selected suggestion */
	void chooseSelected() {
		if (list.getSelectedValue() != null) {
			// Inserts the mapped value, not the displayed key.
			textArea.suggestionItemAction(String.valueOf(items.get(list.getSelectedValue())));
		}
	}
}
