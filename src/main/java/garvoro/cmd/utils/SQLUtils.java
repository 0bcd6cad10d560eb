/*
 * Runs queries through a connection and reads their answers. One method finds the primary-key
 * columns of a table from its index listing; the other returns a table's row count.
 */
package garvoro.cmd.utils;

import java.util.ArrayList;
import java.util.List;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.Row;
import sk.ralrevik.sql.SQLCommand;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.table.Column;

public final class SQLUtils {

	private SQLUtils() {
	}

	/** The primary key columns of the table: the "show index" rows whose Key_name is PRIMARY. */
	public static List<String> getPrimaryKey(ConnectionObject co, String tableName) throws GarvoRoException {
		final SQLCommandResult res = new SQLCommand(sk.ralrevik.sql.SQLUtils.getSqlForPrimaryKey(tableName), co).execute();
		// Columns are found by label, ignoring case; a label that is not present gives -1.
		final int keyName = getColumnIndex(res.getColumns(), "Key_name");
		final int columnName = getColumnIndex(res.getColumns(), "Column_name");
		final List<String> pks = new ArrayList<String>();
		for (Row row : res.getRows()) {
			// Key columns keep the order of the result rows, so a composite key lists its columns
			// in the order the rows arrive.
			if ("PRIMARY".equals(row.getString(keyName))) {
				pks.add(row.getString(columnName));
			}
		}
		return pks;
	}

	public static int getRowCount(ConnectionObject co, String tableName) throws GarvoRoException {
		final SQLCommandResult res = new SQLCommand(sk.ralrevik.sql.SQLUtils.getSqlRowCount(tableName), co).execute();
		// The count is the first cell of the first row, read as any Number and narrowed to an int.
		return ((Number) res.getRows().get(0).get(0)).intValue();
	}

	private static int getColumnIndex(List<Column> columns, String label) {
		for (int i = 0; i < columns.size(); i++) {
			if (label.equalsIgnoreCase(columns.get(i).getLabel())) {
				return i;
			}
		}
		return -1;
	}
}
