/*
 * Base Swing table model that answers the column questions of AbstractTableModel from a list of
 * Column objects. Rows and cell values are left to subclasses, through getRow and the inherited
 * abstract methods. Lookups of a column by name go through getColumnIndex.
 */
package sk.ralrevik.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import sk.ralrevik.sql.Row;

/** Table model whose columns are described by {@link Column} objects. */
public abstract class AbstractTableModelImpl extends AbstractTableModel {
	protected List<Column> columns = new ArrayList<Column>();

	public AbstractTableModelImpl() {
	}

	public abstract Row getRow(int rowIndex);

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	public Column getColumn(int columnIndex) {
		return columns.get(columnIndex);
	}

	public List<Column> getColumns() {
		return columns;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columns.get(columnIndex).getLabel();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		final Class<?> clazz = columns.get(columnIndex).getClazz();
		// A column without a class reports Object, so the table still gets a class for choosing a
		// renderer.
		return clazz == null ? Object.class : clazz;
	}

	public Class<?> getColumnClass(String name) {
		// An unknown name gives index -1, which columns.get rejects with an
		// IndexOutOfBoundsException.
		return getColumnClass(getColumnIndex(name));
	}

	public int getColumnType(int columnIndex) {
		return columns.get(columnIndex).getType();
	}

	public int getColumnIndex(String name) {
		for (int i = 0; i < columns.size(); i++) {
			// The first column with a matching name wins, and the name must not be null.
			if (name.equals(columns.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	public List<String> getColumnNames() {
		final List<String> names = new ArrayList<String>(columns.size());
		for (Column column : columns) {
			names.add(column.getName());
		}
		return names;
	}

	public Map<String, Column> getColumnsMap() {
		final Map<String, Column> map = new LinkedHashMap<String, Column>();
		for (Column column : columns) {
			// By LinkedHashMap rules, a later column with the same name replaces an earlier one
			// but keeps the first one's position.
			map.put(column.getName(), column);
		}
		return map;
	}
}
