package garvoro.cmd.sql.dom;

import java.util.List;

/**
 * Table constraint of the create table wizard: kind (PRIMARY KEY, UNIQUE, INDEX) and its columns.
 *
 */
public class Constraint {

	private final String kind;
	private final List<String> columns;

	public Constraint(String kind, List<String> columns) {
		this.kind = kind;
		this.columns = columns;
	}

	public String getKind() {
		return kind;
	}

	public List<String> getColumns() {
		return columns;
	}
}
