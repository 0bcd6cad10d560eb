/*
 * Action whose final executeAction calls showSQLMark on its text area; the key string also
 * supplies the accelerator.
 */
package garvoro.ui.sqlarea.action;

import javax.swing.Icon;

import garvoro.ui.sqlarea.SqlJTextArea;

public class SQLMarkText extends AreaAbstractAction {

	public SQLMarkText(SqlJTextArea component, String text, String shortDescription, Icon icon) {
		super(component, text, shortDescription, icon);
	}

	protected final void executeAction() {
		textArea.showSQLMark();
	}
}
