/*
 * Listens on the SQL text area and routes navigation keys to a visible suggestion window, found
 * among the windows owned by the area's window. Printable typing schedules a new suggestion check
 * instead.
 */
package garvoro.ui.sqlarea;

import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * Autocomplete keys of the SQL console: typing opens/narrows suggestions, Up/Down/Enter/Escape/Backspace act on an open
 * suggestion window
 */
public class ACKeyListener extends KeyAdapter {
	private final SqlJTextArea textArea;

	public ACKeyListener(SqlJTextArea textArea) {
		this.textArea = textArea;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// With no visible suggestion window, every key passes through untouched.
		ACSuggestionWindow w = getVisibleWindow();
		if (w == null) {
			return;
		}
		switch (e.getKeyCode()) {
			case KeyEvent.VK_DOWN:
				textArea.selectNext();
				break;
			case KeyEvent.VK_UP:
				textArea.selectPrevious();
				break;
			case KeyEvent.VK_ENTER:
				if (e.isControlDown()) {
					// the console's run binding takes Ctrl+Enter
					w.dispose();
					return;
				}
				w.chooseSelected();
				break;
			case KeyEvent.VK_ESCAPE:
				w.dispose();
				break;
			case KeyEvent.VK_BACK_SPACE:
				textArea.removeLastChar(e);
				break;
			default:
				// Other keys are left unconsumed so they still reach the text area.
				return;
		}
		// Handled keys are consumed so the text area does not also move the caret, insert a
		// newline or delete.
		e.consume();
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Filters out control characters below space, the Delete char and Ctrl or Alt
		// combinations, so only printable typing opens or narrows suggestions.
		if (!e.isControlDown() && !e.isAltDown() && c >= ' ' && c != KeyEvent.VK_DELETE) {
			// after the typed char is in the document
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textArea.checkAndShowSuggestions();
				}
			});
		}
	}

	private ACSuggestionWindow getVisibleWindow() {
		// ACSuggestionWindow takes this same window as its owner, so it appears among the owned
		// windows; the first visible one is returned.
		Window owner = SwingUtilities.getWindowAncestor(textArea);
		if (owner != null) {
			for (Window w : owner.getOwnedWindows()) {
				if (w instanceof ACSuggestionWindow && w.isVisible()) {
					return (ACSuggestionWindow) w;
				}
			}
		}
		return null;
	}
}
