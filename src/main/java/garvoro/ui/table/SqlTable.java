/*
 * Binds MyTable to a SqlTableModel, returning it typed from getTableModel and letting reset empty
 * its data.
 */
package garvoro.ui.table;

import garvoro.cmd.sql.tablemodel.SqlTableModel;

public class SqlTable extends MyTable {

    public SqlTable(SqlTableModel model) {
		super(model);
	}

	public SqlTableModel getTableModel() {
		return (SqlTableModel) super.getTableModel();
	}

	public void reset() {
		getTableModel().clear();
	}
}
