/*
 * Editable table over one database table's rows, backed by a TableDataTableModel and shown in a
 * SortableTablePanel. Double-clicking a row puts it into update mode through the panel's current
 * connection and starts the commit/rollback action, while insertRow adds a new row for editing.
 * getSqlForCommitRows and getSqlForDeleteRows turn pending rows into SQL through SQLUtils using
 * the table's primary key. Right-clicking a header changes the sort columns of the panel's
 * SqlStatement and refreshes the panel.
 */
package garvoro.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import garvoro.cmd.sql.tablemodel.TableDataTableModel;
import garvoro.ui.panel.SortableTablePanel;
import garvoro.ui.table.renderer.SortableTableHeaderCellRenderer;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ColumnSort;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.sql.SqlStatement;

public class TableDataTable extends MyTable {

    public TableDataTable(TableDataTableModel model) {
        super(model);
    }

    public TableDataTableModel getTableModel() {
        return (TableDataTableModel) model;
    }

	public SortableTablePanel getPanel() {
		return (SortableTablePanel) super.getPanel();
	}

	/* -------------------------------- FINISH -----------------------------------*/

	public void finishTable() {
		// Also runs from the MyTable constructor, so the header listener is installed there and
		// reinstalled on each reload.
		super.finishTable();
		addHeaderListener();
	}




	public void rollback() throws GarvoRoException {
		// Ends any open cell edit before the model discards its pending changes.
		stopCellEditing();
		getTableModel().rollback();
	}

	public void updateRow(int index, ConnectionObject co) throws GarvoRoException {
		getTableModel().updateRow(index, co);
		// Editing starts on the first visible column only if the row exists and the table has
		// columns.
		if (getRowCount() > index && getColumnCount() > 0) {
			editCellAt(index, getFirstVisibleColumnIndex());
			repaint();
			requestFocus();
		}
	}

	public boolean insertingOrUpdating() {
		return getTableModel().insertingOrUpdating();
	}

	public boolean editCellAt(int rowIndex, int columnIndex, EventObject eventObject) {
		// Only a double click enters update mode: it marks the row for update through the panel's
		// current connection and, if the cell is editable, starts the commit/rollback action, with
		// model errors passed to the panel. Other click counts and non-mouse events go straight to
		// JTable's handling.
		if (eventObject instanceof MouseEvent) {
			if (((MouseEvent) eventObject).getClickCount() != 2) {
				return super.editCellAt(rowIndex, columnIndex, eventObject);
			}
			try {
				getTableModel().updateRow(rowIndex, getFrame().getCurrentConnection());
				if (isCellEditable(rowIndex, columnIndex)) {
					getFrame().startCommitRollbackAction();
					requestFocus();
					repaint();
				}
			} catch (GarvoRoException e) {
				getFrame().handleException(e);
			}
		}
		return super.editCellAt(rowIndex, columnIndex, eventObject);
	}

	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
		Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		if (isCellSelected(rowIndex, vColIndex)) {
			c.setBackground(getSelectionBackground());
		} else {
			// Rows pending in the model get an orange tint, which takes priority over striping.
			if (getTableModel().isRowInSelectedIndexes(rowIndex)) {
				c.setBackground(new Color(255,231,186));
			} else if (getFrame().getParentFrame().getApplicationSettings().showTableRowColor()) {
				if (rowIndex % 2 == 0) {
					c.setBackground(getBackground());
				} else {
					c.setBackground(new Color(232, 232, 232));
				}
			} else {
				c.setBackground(getBackground());
			}
		}

		return c;
	}

	/**
	 * The new row goes at the index equal to the number of rows already pending in the model, so
	 * after two pending rows it lands at 2; editing then starts on its first visible column and
	 * the view scrolls to it.
	 */
	public int insertRow() throws GarvoRoException {
		int newRow = calculateInsertIndex();
		int insertedRowIndex = getTableModel().insertRow(newRow);
		editCellAt(insertedRowIndex, getFirstVisibleColumnIndex());

		scrollRectToVisible(getCellRect(insertedRowIndex, 0, true));

		requestFocus();
		return insertedRowIndex;
	}

	public List<String> getSqlForCommitRows(ConnectionObject co, String encodingTo) throws GarvoRoException {
		// Ends any open edit so the SQL includes it. Insert and update mode each hand the pending
		// rows to their SQLUtils builder, update mode also looking up the primary key through co;
		// no columns gives an empty immutable list, neither mode an empty list.
		stopCellEditing();
		List<String> sqls = new ArrayList<String>();
		if (getTableModel().getColumnCount() > 0) {
			if (getTableModel().isInsertAction()) {
				sqls = SQLUtils.getSqlForInCommitRows(getTableModel().getSelectedRows(), getTableModel().getTableName(), getTableModel().getColumns());
			} else if (getTableModel().isUpdateAction()) {
				sqls = SQLUtils.getSqlForUpdCommitRows(getTableModel().getSelectedRows(),
						garvoro.cmd.utils.SQLUtils.getPrimaryKey(co, getTableModel().getSqlStatement().getTableName()),
						getTableModel().getKyeValues(), getTableModel().getTableName(), getTableModel().getColumns(), encodingTo);
			}
		} else {
			sqls = Collections.emptyList();
		}
		return sqls;
	}

	public List<String> getSqlForDeleteRows(ConnectionObject co, int[] selectedRows) throws GarvoRoException {
		// The primary key is looked up through co each time, before the statements for
		// selectedRows are built.
		List primaryKey = garvoro.cmd.utils.SQLUtils.getPrimaryKey(co, getTableModel().getSqlStatement().getTableName());
		return SQLUtils.deleteRow(getTableModel().getColumns(), getTableModel().getValues(), selectedRows, getTableModel().getTableName(), primaryKey);
	}

	public ColumnSort getSortColumn(String colName) {
		return getPanel().getSqlStatement().getSortColumn(colName);
	}

	private void addHeaderListener() {
		// The old listener is removed first so repeated finishTable calls leave only one on the
		// header.
		getTableHeader().removeMouseListener(ma);
		ma = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				try {
					int iButton = e.getButton();

					// shift + right button (without ctrl) adds a sort column, plain right button replaces the sort
					if ((e.getModifiersEx() & (MouseEvent.BUTTON3_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK))
							== (MouseEvent.BUTTON3_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK)) {
						int columnIndex = ((JTableHeader) e.getSource()).columnAtPoint(e.getPoint());
						String name = (String) getColumnModel().getColumn(columnIndex).getHeaderValue();
						addSort(name);
						getTableHeader().repaint();
					} else if (MouseEvent.BUTTON3 == iButton) {
						int columnIndex = ((JTableHeader) e.getSource()).columnAtPoint(e.getPoint());
						String name = (String) getColumnModel().getColumn(columnIndex).getHeaderValue();
						setSort(name);
						getTableHeader().repaint();
					}
				} catch (GarvoRoException exc) {
					frame.getParentFrame().handleException(exc);
				}
			}
		};
		getTableHeader().addMouseListener(ma);
	}

	/**
	 * Columns without a header renderer get a sortable one; unlike the base version, no model
	 * Column is passed to it.
	 */
	public void addHeaderRenederer() {
		int cc = getColumnCount();
		for (int i = 0; i < cc; i++) {

			TableColumn tblCol = getColumnModel().getColumn(i);
			if (tblCol.getHeaderRenderer() == null) {
				tblCol.setHeaderRenderer(new SortableTableHeaderCellRenderer());
			}
		}
	}

	private void setSort(String colName) throws GarvoRoException {
		sort(colName, true);
	}

	private void addSort(String colName) throws GarvoRoException {
		sort(colName, false);
	}

	/**
	 * With clear, existing sorts are dropped through clearSorts, given the column name, before the
	 * column is added; either way the panel is refreshed afterwards.
	 */
	private void sort(String colName, boolean clear) throws GarvoRoException {
		SqlStatement statement = getPanel().getSqlStatement();
		if(clear) {
			statement.clearSorts(colName);
		}
		statement.addSort(colName);
		getPanel().refresh();
	}

	public SortableTablePanel getFrame() {
		return (SortableTablePanel) super.getFrame();
	}

	private void stopCellEditing() {
		if (getCellEditor() != null) {
			getCellEditor().stopCellEditing();
		}
	}

	private int getFirstVisibleColumnIndex() {
		for (int i = 0; i < getColumnCount(); i++) {
			// Visibility is judged by Column width, since hidden columns are sized 0; with none
			// visible, column 0 is returned.
			if (getColSize(i) > 0) {
				return i;
			}
		}
		return 0;
	}

	private int calculateInsertIndex() {
		// Both branches return the count of selected indexes, 0 included.
		int size = ((TableDataTableModel) getModel()).getSelIndexes().size();
		if(size == 0) {
			return 0;
		} else {
			return size;
		}
	}

	public boolean showSortOrder() {
		// True only when two or more sort columns are set.
		return getPanel().getSqlStatement().getSortSize() > 1;
	}

}
