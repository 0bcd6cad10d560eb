/*
 * Inserts the SELECT statement opening built by SQLUtils.buildSelectStart at the caret of the
 * attached SQL text area whenever the action runs.
 */
package garvoro.ui.sqlarea.action;

import javax.swing.Icon;

import garvoro.ui.sqlarea.SqlJTextArea;

import sk.ralrevik.sql.SQLUtils;

public class AppendSlAllText extends AreaAbstractAction {

	public AppendSlAllText(SqlJTextArea component, String text, String shortDescription, Icon icon) {
		super(component, text, shortDescription, icon);
	}

    protected final void executeAction() {
		textArea.insertToCurrentPosition(SQLUtils.buildSelectStart());
    }
}
