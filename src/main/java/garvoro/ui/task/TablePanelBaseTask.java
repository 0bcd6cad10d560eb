package garvoro.ui.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.TablePanel;
import garvoro.ui.panel.Task;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommand;
import sk.ralrevik.sql.SQLCommandResult;

/**
 * Task running SQL for the result tabs. Its result is its log: the executed commands (SQLCommandResult)
 * and messages (String) in the order they came; the panes change only in processResult (EDT).
 *
 */
public abstract class TablePanelBaseTask extends Task<List<Object>> {

	/** the result tabs a task fills */
	public enum Tab {
		TABLES, TABLE_DESC, TABLE_CONTENT, SQL_QUERY
	}

	protected final MainJFrame frame;
	/** pane (TablePanel) of each tab to fill */
	protected final Map<Tab, Object> panes;
	protected final ConnectionObject conn;
	private final List<Object> log = new ArrayList<>();

	protected TablePanelBaseTask(MainJFrame frame, Map<Tab, Object> panes, ConnectionObject conn) {
		super();
		this.frame = frame;
		this.panes = panes;
		this.conn = conn;
	}

	protected SQLCommandResult execute(String sql, String encoding) throws GarvoRoException {
		return log(new SQLCommand(sql, conn, encoding).execute());
	}

	protected SQLCommandResult log(SQLCommandResult result) {
		log.add(result);
		return result;
	}

	protected void log(String message) {
		log.add(message);
	}

	protected List<Object> getLog() {
		return log;
	}

	/** writes the log into the main window */
	protected void writeLog(List<Object> entries) {
		for (Object entry : entries) {
			if (entry instanceof SQLCommandResult) {
				frame.logGuiSql((SQLCommandResult) entry);
			} else {
				frame.logMessage(String.valueOf(entry));
			}
		}
	}

	/** shows the result in the pane of the tab */
	protected void show(Tab tab, SQLCommandResult result) {
		TablePanel pane = (TablePanel) panes.get(tab);
		pane.setFromSqlCommandResult(result);
		pane.getRowHeader().clearSelection();
		pane.getRowHeader().revalidate();
		pane.revalidate();
		pane.repaint();
	}

	@Override
	public void afterTaskCancelation() {
		// nothing to undo: the panes change only in processResult
	}
}
