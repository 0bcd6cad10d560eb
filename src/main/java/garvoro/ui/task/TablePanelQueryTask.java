/*
 * Task that runs SQL on a connection and fills result tabs. executeInBackground switches to the
 * last selected database, runs the requested queries in a fixed order and keeps each tab's result
 * in a map. processResult then writes the log and shows each result in its pane. The fields set in
 * the background (results, statement, charsets and the two flags) are read only from
 * processResult, so it depends on executeInBackground having run first.
 */
package garvoro.ui.task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import garvoro.cmd.utils.CollectionUtils;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SortableTablePanel;
import garvoro.ui.panel.TablesViewPanel;
import garvoro.ui.sqlarea.SQLMeta;
import garvoro.ui.table.TableDataTable;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.exception.Msg;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.sql.SqlStatement;
import sk.ralrevik.table.Column;

/**
 * Fills the given tabs on the connection's last selected database: TABLES "show table status", TABLE_DESC "desc"
 * and TABLE_CONTENT a page of the last selected table; SQL_QUERY runs the SQL console statements.
 * With TABLE_CONTENT, given statements (insert/update/delete) run before the page is reloaded.
 *
 */
public class TablePanelQueryTask extends TablePanelBaseTask {

	/**
	 * Passed to getSqlStatement when the TABLE_CONTENT page is built.
	 */
	private final boolean withoutLimit;
	private final List<SQLMeta> sqls;
	/**
	 * EnumMap iterates in declaration order, so processResult shows TABLES, TABLE_DESC,
	 * TABLE_CONTENT, then SQL_QUERY.
	 */
	private final Map<Tab, SQLCommandResult> results = new EnumMap<>(Tab.class);
	private SqlStatement statement = null;
	private final List<String> charsets = new ArrayList<>();
	/**
	 * Gathers the console statements' markers. If either flag is set, processResult asks the frame
	 * to refresh the database or table.
	 */
	private boolean changedTable = false;
	private boolean dbActive = false;

	public TablePanelQueryTask(MainJFrame frame, Map<Tab, Object> panes, ConnectionObject conn, boolean withoutLimit, List<SQLMeta> sqls) {
		super(frame, panes, conn);
		this.withoutLimit = withoutLimit;
		this.sqls = sqls;
		if (sqls != null) {
			List<String> names = new ArrayList<>();
			for (SQLMeta meta : sqls) {
				names.add(meta.getSql());
			}
			setName(names);
		} else {
			// The name refers to the table when a table tab is requested, otherwise to the
			// database.
			boolean table = panes.containsKey(Tab.TABLE_DESC) || panes.containsKey(Tab.TABLE_CONTENT);
			setName(Msg.getMessage("Loading '###'.", conn == null ? null : (table ? conn.getLastSelectedTb() : conn.getLastSelectedDb())));
		}
	}

	@Override
	public List<Object> executeInBackground() throws GarvoRoException, SQLException {
		if (conn == null) {
			throw new GarvoRoException("Connection does not exists.");
		}
		String tb = conn.getLastSelectedTb();
		if (conn.getLastSelectedDb() != null) {
			// Switching the database first makes every later statement, console ones included, run
			// in it.
			log(SQLUtils.changeDb(conn, conn.getLastSelectedDb()));
		}
		if (panes.containsKey(Tab.SQL_QUERY)) {
			runSqlQuery();
		}
		if (panes.containsKey(Tab.TABLES)) {
			results.put(Tab.TABLES, execute(SQLUtils.sqlShowTbSts(), null));
		}
		// Table tabs are skipped when no table is selected.
		if (tb != null && panes.containsKey(Tab.TABLE_DESC)) {
			results.put(Tab.TABLE_DESC, execute(SQLUtils.getDescSql(tb), null));
		}
		if (tb != null && panes.containsKey(Tab.TABLE_CONTENT)) {
			if (sqls != null) {
				for (SQLMeta meta : sqls) {
					// Unlike the console run, a failing statement here is not caught, so it aborts
					// the task before the reload.
					executeAndCount(meta.getSql());
				}
			}
			// statement is assigned before the TABLE_CONTENT result is stored, so showTableContent
			// always finds it set.
			statement = ((SortableTablePanel) panes.get(Tab.TABLE_CONTENT)).getSqlStatement(tb, withoutLimit);
			results.put(Tab.TABLE_CONTENT, execute(statement.getSql().get(0), statement.getEncoding()));
			// The server's character sets are kept for the pane's refreshEncoding.
			charsets.addAll(CollectionUtils.getResultAsStringList(log(SQLUtils.showCharacterSet(conn)).getRows()));
		}
		return getLog();
	}

	/** runs the console statements in order, up to the first failing one */
	private void runSqlQuery() {
		// sqls must be non-null when SQL_QUERY is requested. The last statement that returns a
		// result set is the one shown; for select, update, select, that is the second select.
		for (SQLMeta meta : sqls) {
			try {
				SQLCommandResult result = executeAndCount(meta.getSql());
				if (result.hasResultSet()) {
					results.put(Tab.SQL_QUERY, result);
				}
			} catch (GarvoRoException ex) {
				// On failure the message is logged and the remaining statements are skipped. Flags
				// from the statements before it are kept; the failing statement's flags are not
				// added.
				log(Msg.getMessage("###: ###", meta.getSql(), ex.getMessage()));
				return;
			}
			changedTable |= meta.isChangedTable();
			dbActive |= meta.isDbActive();
		}
	}

	private SQLCommandResult executeAndCount(String sql) throws GarvoRoException {
		SQLCommandResult result = execute(sql, null);
		if (!result.hasResultSet()) {
			// Statements without a result set log their update count instead.
			log(Msg.getMessage("Affected rows: ###", result.getUpdateCount()));
		}
		return result;
	}

	@Override
	public void processResult(List<Object> entries) {
		writeLog(entries);
		for (Map.Entry<Tab, SQLCommandResult> entry : results.entrySet()) {
			if (Tab.TABLE_CONTENT.equals(entry.getKey())) {
				showTableContent(entry.getValue());
			} else {
				show(entry.getKey(), entry.getValue());
			}
		}
		// Switches to the SQL tab only when a console statement returned a result set.
		if (results.containsKey(Tab.SQL_QUERY)) {
			frame.getTablesViewPanel().setSelectedTab(TablesViewPanel.TABLES.TABSQL);
		}
		if (changedTable || dbActive) {
			frame.addRefreshDbOrTable(conn, dbActive);
		}
	}

	private void showTableContent(SQLCommandResult result) {
		SortableTablePanel pane = (SortableTablePanel) panes.get(Tab.TABLE_CONTENT);
		// the reload ends a pending insert or update
		TableDataTable table = pane.getContent();
		// The edit is cancelled rather than committed, and pending changes are rolled back,
		// because the reloaded rows replace them.
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		table.getTableModel().rollback();
		pane.enableCommitRollbackButtons(false);
		// Column visibility is carried over by column name from the previous statement's column
		// map; columns not found there keep their own setting.
		if (statement.isKeepColSettings()) {
			for (Column column : result.getColumns()) {
				Column old = statement.getColumnsMap().get(column.getName());
				if (old != null) {
					column.setVisible(old.isVisible());
				}
			}
		}
		show(Tab.TABLE_CONTENT, result);
		pane.refreshEncoding(charsets, statement.getEncoding());
	}
}
