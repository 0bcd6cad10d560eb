package sk.ralrevik.sql;

import java.util.ArrayList;
import java.util.List;

import sk.ralrevik.table.Column;

/** What one executed statement gave: columns and rows of a result set, or the update count. */
public class SQLCommandResult {
	private final SQLCommand input;
	private List<Column> columns = new ArrayList<Column>();
	private List<Row> rows = new ArrayList<Row>();
	private int updateCount = -1;
	private long time;

	public SQLCommandResult(SQLCommand input) {
		this.input = input;
	}

	public SQLCommand getInput() {
		return input;
	}

	public String getSql() {
		return input.getSql().get(0);
	}

	public List<Column> getColumns() {
		return columns;
	}

	void setColumns(List<Column> columns) {
		this.columns = columns;
	}

	public List<Row> getRows() {
		return rows;
	}

	/** -1 for a result set */
	public int getUpdateCount() {
		return updateCount;
	}

	void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public boolean hasResultSet() {
		return updateCount == -1;
	}

	/** ms the statement took */
	public long getTime() {
		return time;
	}

	void setTime(long time) {
		this.time = time;
	}
}
