/*
 * Action that calls appendSlAllC on its text area when fired; executeAction is final, so
 * subclasses cannot change that.
 */
package garvoro.ui.sqlarea.action;

import javax.swing.Icon;

import garvoro.ui.sqlarea.SqlJTextArea;

public class AppendSlAllCText extends AreaAbstractAction {

	public AppendSlAllCText(SqlJTextArea component, String text, String shortDescription, Icon icon) {
		super(component, text, shortDescription, icon);
	}

	protected final void executeAction() {
		textArea.appendSlAllC();
	}
}
