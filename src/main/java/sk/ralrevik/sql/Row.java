package sk.ralrevik.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.ralrevik.table.Column;

/** One row of a result: one cell per column, in column order. */
public class Row extends ArrayList<Object> {
	private int rowIndex = -1;

	public Row(int size) {
		super(size);
	}

	/** An empty row (every cell null) for the given columns. */
	public Row(int size, List<Column> columns) {
		super(Collections.nCopies(size, null));
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getString(int index) {
		final Object value = get(index);
		return value == null ? null : value.toString();
	}
}
