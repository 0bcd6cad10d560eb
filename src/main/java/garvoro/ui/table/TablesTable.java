package garvoro.ui.table;

import garvoro.cmd.sql.tablemodel.SqlTableModel;

/**
 * Table of the "show table status" result.
 *
 */
public class TablesTable extends SqlTable {

	public TablesTable(SqlTableModel model) {
		super(model);
	}

	/**
	 * @return the collation of the table, null if the table is not listed
	 */
	public String getCollation(String tablename) {
		int nameCol = getColumnIndexByLabel("Name");
		int collationCol = getColumnIndexByLabel("Collation");
		if (nameCol < 0 || collationCol < 0) {
			return null;
		}
		for (int i = 0; i < getRowCount(); i++) {
			if (tablename.equals(getRow(i).getString(nameCol))) {
				return getRow(i).getString(collationCol);
			}
		}
		return null;
	}

	// "show table status" names its columns by labels (the names are those of information_schema)
	private int getColumnIndexByLabel(String label) {
		for (int i = 0; i < getColumnCount(); i++) {
			if (label.equals(getColumn(i).getLabel())) {
				return i;
			}
		}
		return -1;
	}
}
