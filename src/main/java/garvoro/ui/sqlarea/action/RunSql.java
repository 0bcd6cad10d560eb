/*
 * Action with a caller-given name that passes the ActionEvent to preselectAndExecute, so the text
 * area decides which text to run.
 */
package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Runs the selected text or the current line
 */
public class RunSql extends AbstractAction {
	private final SqlJTextArea textArea;

	public RunSql(SqlJTextArea textArea, String name) {
		super(name);
		this.textArea = textArea;
	}

	public void actionPerformed(ActionEvent e) {
		textArea.preselectAndExecute(e);
	}
}
