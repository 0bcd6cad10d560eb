/*
 * Keeps table rows as a list of Row objects next to the columns list from AbstractTableModelImpl,
 * plus the SQL statement the data belongs to. Each method that changes rows or columns fires a
 * table event so attached views redraw. setFromSqlCommandResult loads a query result in two steps,
 * columns first and then rows.
 */
package garvoro.cmd.sql.tablemodel;

import java.util.ArrayList;
import java.util.List;

import sk.ralrevik.sql.ISqlStatement;
import sk.ralrevik.sql.Row;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.table.AbstractTableModelImpl;
import sk.ralrevik.table.Column;

/**
 * Base table model holding rows of values and the SQL statement they belong to.
 * 
 *
 */
public class TableModelBase extends AbstractTableModelImpl {
	
	protected List<Row> values = new ArrayList<Row>();
	protected ISqlStatement sqlStatement = null;
	
	public TableModelBase() {
		super();
	}
	
	public final void addRow(Row values) {
		this.values.add(values);
		this.fireTableDataChanged();
	}
	
	public final void addRow(int index, Row values){
		this.values.add(index, values);
		this.fireTableDataChanged();
	}
	
	public final void removeRow(int row) {
		this.values.remove(row);
		this.fireTableDataChanged();
	}
	
	public final void clear() {
		this.columns.clear();
		this.values.clear();
		this.fireTableStructureChanged();
		this.fireTableDataChanged();
	}
	
	/**
	 * A null list behaves like clear(), so the columns are emptied as well as the rows.
	 */
	private final void setValues(List<Row> value) {
		if(value == null){
			clear();
			return;
		}
		// The rows are copied into a new ArrayList, so later changes to the caller's list do not
		// reach the model.
		this.values = new ArrayList<Row>(value);
		this.fireTableDataChanged();
	}
	
	@Override
	public final void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Only the single cell event is fired, not a full data change.
		this.values.get(rowIndex).set(columnIndex, value);
		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * Set given columns. Does not fire fireTableDataChanged();.
	 * @param cols
	 */
	protected void setColumns(List<Column> cols) {
		if(cols == null){
			clear();
			return;
		}
		this.columns = new ArrayList<Column>(cols);
		// Old rows are dropped because they were built for the previous columns.
		this.values.clear();
		this.fireTableStructureChanged();
	}
	
	public final List<Row> getValues() {
		return values;
	}
	
	@Override
	public final Row getRow(int rowIndex){
		if(this.getValues() != null){
			return this.values.get(rowIndex);
		}
		return null;
	}
	
	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		// An index outside the row list throws from List.get; null is returned only for a null Row
		// entry.
		if(this.getValues() != null){
			Row rows = this.getValues().get(rowIndex);
			if(rows != null){
				return rows.get(columnIndex);
			}
		}
		return null;
	}
	
	@Override
	public final int getRowCount() {
		if(this.getValues() != null){
			return this.getValues().size();
		}
		return 0;
	}

	public ISqlStatement getSqlStatement() {
		return this.sqlStatement;
	}
	
	public void setFromSqlCommandResult(SQLCommandResult rR) {
		// The order matters: setColumns empties the rows, so calling it after setValues would
		// leave the table with no rows.
		this.setColumns(rR.getColumns());
		this.setValues(rR.getRows());
	}
}
