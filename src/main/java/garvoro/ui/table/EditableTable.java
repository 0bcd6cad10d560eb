/*
 * Base table that fixes its layout: no auto resize, single selection, fixed column order and a
 * bold header. Through finishTable it applies the subclass's column widths and each column's
 * renderer and editor. finishTable runs once at the end of the constructor and again on every
 * later setModel.
 */
package garvoro.ui.table;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import garvoro.cmd.sql.tablemodel.TableModelBase;

/**
 * Editable table over a TableModelBase; subclasses give the header font, the column sizes and the
 * renderer/editor of each column (applied again for every new model).
 *
 */
public abstract class EditableTable extends JTable {

	private boolean initialized;

	public EditableTable(TableModelBase model) {
		super(model);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setFont(new Font("Default", Font.BOLD, getHeaderFontSize()));
		// The flag is set only now because JTable's constructor already calls setModel before the
		// header and subclass are ready. The getHeaderFontSize call above also runs before any
		// subclass fields are assigned.
		initialized = true;
		finishTable();
	}

	protected abstract int getHeaderFontSize();

	protected abstract void setColumnSize();

	protected abstract void setCellRenderer(int column);

	@Override
	public TableModelBase getModel() {
		return (TableModelBase) super.getModel();
	}

	@Override
	public void setModel(TableModel model) {
		super.setModel(model);
		// JTable's constructor calls it before the table is ready
		if (initialized) {
			finishTable();
		}
	}

	public void finishTable() {
		setColumnSize();
		// setCellRenderer(int) is called once for each column of the current model, starting at 0.
		for (int i = 0; i < getModel().getColumnCount(); i++) {
			setCellRenderer(i);
		}
	}

	protected void setColumnSize(int col, int size) {
		TableColumn column = getColumnModel().getColumn(col);
		// Lowering TableColumn's default minimum of 15 lets smaller widths apply; a size of 5
		// would otherwise be held at 15.
		column.setMinWidth(0);
		column.setPreferredWidth(size);
		column.setWidth(size);
	}

	protected void setCellRenderer(int col, TableCellRenderer renderer, TableCellEditor editor) {
		TableColumn column = getColumnModel().getColumn(col);
		column.setCellRenderer(renderer);
		column.setCellEditor(editor);
	}
}
