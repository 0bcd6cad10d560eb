package garvoro.cmd.sql.tablemodel;

/**
 * Constants of the table models.
 *
 */
public interface TableModelConst {

	/** pending change of the rows of a table data model */
	enum TableModelAction {
		INSERT, UPDATE
	}
}
