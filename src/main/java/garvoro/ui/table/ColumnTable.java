/*
 * Spreadsheet-like editor of column definitions for a CREATE TABLE statement, backed by a
 * ColumnTableModel whose columns are handled by index 0 to 8. Widths, renderers and editors are
 * chosen per column index, and the type column's choices are read from a config file. getSql first
 * ends any open cell edit, then writes the table start, one definition per valid row, a combined
 * primary key and the constraints of the given panels. Moving the selection starts editing at
 * once, so typing goes straight into the cell.
 */
package garvoro.ui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import garvoro.cmd.sql.dom.Constraint;
import garvoro.cmd.sql.dom.CreateTableWzrdColumn;
import garvoro.cmd.sql.tablemodel.ColumnTableModel;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.panel.ConstraintItemPanel;
import garvoro.ui.table.renderer.BoolRenderer;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.utils.FileUtils;

public class ColumnTable extends EditableTable {

	public ColumnTable() throws GarvoRoException {
		super(new ColumnTableModel());
	}

	protected int getHeaderFontSize() {
		return 11;
	}

	/**
	 * Widths in pixels by index: name, type and int size 100; length, precision, default and
	 * not-null 60; isPK 40; unsigned 70. Any index above 8 throws, so the model must not have more
	 * than nine columns.
	 */
	protected void setColumnSize() {
		for (int i = 0; i < getModel().getColumnCount(); i++) {
			switch (i) {
				case 0:
				case 1:
				case 8:
						setColumnSize(i, 100);
					break;
				case 2:
				case 3:
				case 4:
				case 7:
					setColumnSize(i, 60);
					break;
				case 5:
					setColumnSize(i, 40);
					break;
				case 6:
					setColumnSize(i, 70);
					break;
				default:
					throw new IndexOutOfBoundsException();
			}
		}
	}

	/**
	 *   0 Name,
	 *   1 Type,
	 *   2 Length/Values,
	 *   3 Precision,
	 *   4 Default,
	 *   5 isPK,
	 *   6 Unsigned,
	 *   7 Not NULL
	 *   8, Int size
	 */
	protected void setCellRenderer(int column) {
		// Text columns use the String renderer with no custom editor, isPK and Not NULL use
		// BoolRenderer, and the same index limit as the width switch applies.
		switch (column) {
			case 0:
				setCellRenderer(column, getDefaultRenderer(String.class), null);
				break;
			case 1:
				// The type column offers a fixed, non-typeable list read from configs/datatypes,
				// which is empty if reading fails.
				JComboBox comboBox = new JComboBox(getDataTypes());
				comboBox.setEditable(false);
				setCellRenderer(column, getDefaultRenderer(JComboBox.class), new DefaultCellEditor(comboBox));
				break;
			case 2:
			case 3:
				setCellRenderer(column, getDefaultRenderer(Integer.class), null);
				break;
			case 4:
			case 8:
				setCellRenderer(column, getDefaultRenderer(String.class), null);
				break;
			case 5:
			case 7:
				setCellRenderer(column, new BoolRenderer(), null);
				break;
			case 6:
				// The unsigned column is edited by picking one of three fixed strings.
				setCellRenderer(column, getDefaultRenderer(String.class),
						new DefaultCellEditor(new JComboBox(new Object[]{"_", "UNSIGNED", "BINARY"})));
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Deprecated
	public String getSql(String tableName, boolean ifNotExist, List<ConstraintItemPanel> panels) {
		// Ends any open cell edit so a value still being typed reaches the model before the rows
		// are read.
		if (getCellEditor() != null) {
			getCellEditor().stopCellEditing();
		}
		StringBuilder sb = SQLUtils.createStart(tableName, ifNotExist);

		appendColumns(sb);
		sb.append("\n");

		// Constraints follow the column list and its primary key; a null or empty panel list adds
		// none.
		if (panels != null && !panels.isEmpty()) {
			appendConstraints(sb, panels);
		}
		sb.append(")");
		return sb.toString();
	}

	private void appendConstraints(StringBuilder sb, List<ConstraintItemPanel> panels) {
		for (ConstraintItemPanel cip : panels) {
			Constraint constraint = cip.getConstraintObject();
			if (constraint != null) {
				SQLStringUtils.appendConstraint(sb, constraint);
			}
		}
	}

	/**
	 * Writes each non-null, valid row as a column definition and skips the rest without leaving
	 * stray commas: with rows 0 and 2 valid and row 1 invalid the output is def0, comma, newline,
	 * def2. Names of rows flagged as primary key are trimmed and gathered in row order into one
	 * PRIMARY KEY constraint appended after the last definition.
	 */
	private void appendColumns(StringBuilder sb) {
		int added = 0;
		List<String> primaryKey = new ArrayList<String>();
		for (int i = 0; i < getModel().getRowCount(); i++) {
			CreateTableWzrdColumn col = (CreateTableWzrdColumn) getModel().getRow(i);
			if (col != null && col.isValidRow()) {
				if (added != 0) {
					sb.append(",").append("\n");
				}
				SQLStringUtils.appendColDef(sb, col);
				if (col.isPrimaryKey()) primaryKey.add(col.getName().trim());
				added++;
			}
		}
		if (!primaryKey.isEmpty()) {
			SQLStringUtils.appendConstraint(sb, new Constraint("PRIMARY KEY", primaryKey));
		}
	}

	private String[] getDataTypes() {
		try {
			return FileUtils.readLinesFromFile("configs/datatypes");
		} catch (GarvoRoException e) {
			return new String[0];
		}
	}

	/**
	 * Discards all rows by swapping in a fresh model rather than emptying the current one.
	 */
	public void clear() throws GarvoRoException {
		setModel(new ColumnTableModel());
	}

	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
		// Starts editing the newly selected cell right away and focuses its editor, so keyboard
		// input lands in the cell without a click; cells that cannot be edited are only selected.
		if (editCellAt(rowIndex, columnIndex)) {
			getEditorComponent().requestFocusInWindow();
		}
	}
}
