package garvoro.cmd.sql.tablemodel;

/**
 * Read only table model filled from the result of an SQL command.
 *
 */
public class SqlTableModel extends TableModelBase {

	public SqlTableModel() {
		super();
	}
}
