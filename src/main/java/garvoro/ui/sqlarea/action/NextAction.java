/*
 * Action named searchNext that calls next on the text area. The accelerator it stores is only
 * shown by menus and buttons; the action binds no key by itself.
 */
package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Highlights the next match of the console toolbar's search text
 */
public class NextAction extends AbstractAction {
	private final SqlJTextArea textArea;

	public NextAction(SqlJTextArea textArea, KeyStroke key) {
		super("searchNext");
		this.textArea = textArea;
		putValue(ACCELERATOR_KEY, key);
	}

	/**
	 * Returns the NAME value, which is searchNext unless it is changed later through putValue.
	 */
	public String getName() {
		return (String) getValue(NAME);
	}

	public void actionPerformed(ActionEvent e) {
		textArea.next();
	}
}
