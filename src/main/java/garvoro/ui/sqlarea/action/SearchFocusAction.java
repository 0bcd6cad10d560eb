/*
 * Action named searchFocus that moves keyboard focus to the console toolbar's search field.
 */
package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Puts the focus into the console toolbar's search field
 */
public class SearchFocusAction extends AbstractAction {
	private final SqlJTextArea textArea;

	public SearchFocusAction(SqlJTextArea textArea, KeyStroke key) {
		super("searchFocus");
		this.textArea = textArea;
		putValue(ACCELERATOR_KEY, key);
	}

	public void actionPerformed(ActionEvent e) {
		// Walks from the area to its frame, then the console panel, then the toolbar, so each
		// getter in the chain must return non-null.
		textArea.getParentFrame().getSqlConsolePanel().getSqlConsoleToolbar().grabFocusForSearchField();
	}
}
