/*
 * Base JTable for SQL result data from a TableModelBase, routing column classes, names, rows and
 * values to that model. The constructor fixes the layout (no auto-resize, no header reordering,
 * multi-interval cell selection) and then calls finishTable, which sizes columns, picks renderers
 * and editors from each column's SQL type and class, installs header renderers and repaints the
 * headers. setFromSqlCommandResult loads a new result into the model and runs finishTable again.
 * Row selections are pushed to the TablePanel given through setFrame, and that panel's application
 * settings decide row striping.
 */
package garvoro.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import garvoro.cmd.sql.tablemodel.TableModelBase;
import garvoro.ui.panel.TablePanel;
import garvoro.ui.table.editor.DateEditor;
import garvoro.ui.table.editor.TimestampEditor;
import garvoro.ui.table.renderer.DateRenderer;
import garvoro.ui.table.renderer.DefaultTableHeaderRenderer;
import garvoro.ui.table.renderer.TextRenderer;

import sk.ralrevik.sql.Row;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.sql.StringObject;
import sk.ralrevik.table.Column;

public abstract class MyTable extends JTable {

	/**
	 * Two separate TablePanel references: panel serves the row header, while frame receives
	 * selection changes and supplies the settings for row colors.
	 */
	protected TablePanel panel = null;
	protected TableModelBase model = null;
	/**
	 * Holds the current header mouse listener so it can be removed before a replacement is added.
	 */
	protected MouseAdapter ma;
    protected TablePanel frame = null;
	protected boolean showGrid = true;



	public MyTable(TableModelBase model) {
        this.model = model;
		setShowGrid(showGrid);
        setModel(this.model);

        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setFont(new Font("Default", Font.BOLD, 12));


		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		//multicell select
		setCellSelectionEnabled(true);
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(true);

		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while the selection is still being dragged, so the
				// panel hears only the settled selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateHeader();
			}
		});

		// Because this runs inside the constructor, a subclass override of finishTable executes
		// before that subclass's own fields are initialized.
		finishTable();
    }

	private void updateHeader() {
		int[] selectedRows = getSelectedRows();
		// Needs frame to have been set through setFrame before the selection first changes.
		frame.setSelectedRows(selectedRows);
	}

	/**
	 * Selects whole rows by index: the first index replaces any earlier selection, the rest are
	 * added, then every column is selected so each row shows fully highlighted under cell
	 * selection; [2, 5] selects rows 2 and 5 across all columns. A null or empty array clears the
	 * selection, and a table with no columns is left untouched.
	 */
	public void setSelectedIndicies(int[] selectedIndices) {
		if (getColumnCount() > 0) {
			if (selectedIndices != null && selectedIndices.length > 0) {
				for (int i = 0; i < selectedIndices.length; i++) {
					if (i == 0) {
						setRowSelectionInterval(selectedIndices[i], selectedIndices[i]);
					}
					addRowSelectionInterval(selectedIndices[i], selectedIndices[i]);
				}
				setColumnSelectionInterval(0, getColumnCount() - 1);
			} else {
				clearSelection();
			}
		}
	}

	public void setFrame(TablePanel frame) {
		this.frame = frame;
	}

	public TableModelBase getTableModel() {
		return model;
	}

	/**
	 * Without a model every column is reported as String.
	 */
	public Class<? extends Object> getColumnClass(int columnIndex) {
		if (model != null) {
			return model.getColumnClass(columnIndex);
		} else {
			return String.class;
		}
	}

	public Class<? extends Object> getColumnClass(String name) {
		if (model != null) {
			return model.getColumnClass(name);
		} else {
			return String.class;
		}
	}

 	public int getColumnIndex(String colName) {
		if (model != null) {
			return model.getColumnIndex(colName);
		}
		return -1;
	}

	public Column getColumn(int columnIndex) {
		if (model != null) {
			return getTableModel().getColumn(columnIndex);
		} else {
			return null;
		}
	}


	public Row getRow(int rowIndex) {
		if (model != null) {
			return model.getRow(rowIndex);
		} else {
			return null;
		}
	}

	/**
	 * Passes the indices to the model unchanged, without JTable's view-to-model index conversion.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		model.setValueAt(aValue, rowIndex, columnIndex);
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return model.getColumnName(columnIndex);
	}

	public List<String> getColNames() {
		return model.getColumnNames();
	}

	protected void setCellRenderer() {

		if (model != null && getColumnCount() > 0) {
			if (model.getColumnCount() >= 1) {
				for (int i = 0; i < model.getColumnCount(); i++) {
					setCellRenderer(i);
				}
			}
		}
	}

	/**
	 * Order matters: Types.OTHER columns keep their current renderer, a String-class column gets
	 * TextRenderer even if its SQL type is DATE, DATE and TIMESTAMP columns get formatting
	 * renderers with matching editors, and all others take JTable's default renderer for their
	 * class.
	 */
	protected void setCellRenderer(int i) {
		if (Types.OTHER == model.getColumnType(i)) {
			return;
		}
		if (String.class.equals(model.getColumnClass(i))) {
			setCellRenderer(i, new TextRenderer());
		} else if (model.getColumnType(i) == Types.DATE) {
			setDateFormatter(i, "yyyy-MM-dd");
		} else if (model.getColumnType(i) == Types.TIMESTAMP) {
			setTimestampFormatter(i, "yyyy-MM-dd HH:mm:ss");
		} else {
			setCellRenderer(i, getDefaultRenderer(getColumnClass(i)));
		}
	}

	protected void setCellRenderer(int i, TableCellRenderer renderer) {
		// The editor paired here is JTable's default editor for the column's class.
		addRenderEditSupport(i, renderer, getDefaultEditor(getColumnClass(i)));
	}

	protected void setDateFormatter(int columnIndex, String formatMask) {
		addRenderEditSupport(columnIndex, new DateRenderer(formatMask), new DateEditor(formatMask));
	}

	protected void setTimestampFormatter(int columnIndex, String formatMask) {
		addRenderEditSupport(columnIndex, new DateRenderer(formatMask), new TimestampEditor(formatMask));
	}

	private void addRenderEditSupport(int i, TableCellRenderer renderer, TableCellEditor editor) {
		TableColumn myColumn = getColumnModel().getColumn(i);
		myColumn.setCellRenderer(renderer);
		myColumn.setCellEditor(editor);
	}

	/**
	 * Gives every column 150 pixels, or 0 when its Column is not visible, which hides it while
	 * keeping it in the model.
	 */
	protected void setColSize() {
        int columnCount =  model.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
			setColSize(i, 150);
        }
    }

	private void setColSize(int col, int size) {
        Column column = getColumn(col);
		if (column != null) {
            if (column.isVisible()) {
				setColumnSize(col, size);
			} else {
				setColumnSize(col, 0);
			}
		}
	}

	private void setColumnSize(int col, int size) {
		TableColumn column = this.getColumnModel().getColumn(col);
		// TableColumn's default minimum width is above zero and setWidth clamps to it, so the
		// minimum is lowered first or a hidden column could not reach width 0.
		column.setMinWidth(0);
		column.setPreferredWidth(size);
		column.setWidth(size);
	}

	/**
	 * Reads the width from the model's Column, not from the Swing TableColumn.
	 */
	public int getColSize(int col) {
		return getColumn(col).getWidth();
	}

	/**
	 * Runs from the constructor and again after each setFromSqlCommandResult, so newly loaded
	 * columns get sizes, renderers and header renderers.
	 */
	public void finishTable() {
		setColSize();
		setCellRenderer();
		addHeaderRenederer();
        tableHeader.repaint();
		tableHeader.revalidate();

		repaintRowHeader();

	}

	public void clear() {
		getTableModel().clear();
    }

	public TablePanel getFrame() {
		return frame;
	}

	/**
	 * Joins every column value of one row with delimiter; null becomes an empty string with no
	 * escape characters. A non-null value in a String-class column is wrapped in escapeStr when
	 * one is given, so a, 5 and null with delimiter , and escape ' give 'a',5, . With
	 * convertFromEncoding set, a String is re-decoded from its platform-default bytes using that
	 * charset and a StringObject converts itself with it.
	 */
	public String getLineAsString(int selectedRow, String delimiter, String escapeStr, String convertFromEncoding) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getColumnCount(); i++) {
			if (i != 0) {
				sb.append(delimiter);
			}
			Object value = getValueAt(selectedRow, i);
			if (value != null && escapeStr != null && String.class.equals(getColumnClass(i))) {

				if (convertFromEncoding != null) {
					Charset convertFrom = Charset.forName(convertFromEncoding);
					if (value instanceof String) {
						sb.append(escapeStr).append(new String(((String) value).getBytes(), convertFrom));
					} else if (value instanceof StringObject) {
						sb.append(escapeStr).append(((StringObject) value).getValue(convertFrom));
					}
					sb.append(escapeStr);
				} else {
					sb.append(escapeStr).append(value).append(escapeStr);
				}
			} else {
				sb.append((value == null) ? "" : value);
			}
		}
		return sb.toString();
	}

	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
		Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		// Selected cells keep the selection color; otherwise, with the setting on, odd rows get
		// light grey and even rows the table background.
		if (isCellSelected(rowIndex, vColIndex)) {
			c.setBackground(getSelectionBackground());
		} else {
			if (getFrame().getParentFrame().getApplicationSettings().showTableRowColor()) {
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

	public TablePanel getPanel() {
		return panel;
	}

	public void setPanel(TablePanel panel) {
		this.panel = panel;
	}

	public void addHeaderRenederer() {
		int cc = getColumnCount();
		if (cc > 0) {
			for (int i = 0; i < cc; i++) {
				Column column = model.getColumn(i);

				TableColumn tblCol = getColumnModel().getColumn(i);
				// Only columns lacking a header renderer get one, so renderers set earlier survive
				// repeated finishTable calls.
				if (tblCol.getHeaderRenderer() == null) {
					tblCol.setHeaderRenderer(new DefaultTableHeaderRenderer(column));
				}
			}
		}

	}

	public void repaintRowHeader() {
		// Skipped when no panel has been set.
		if(getPanel() != null) {
			getPanel().getRowHeader().repaint();
		}
	}

	public void setFromSqlCommandResult(SQLCommandResult result) {
		getTableModel().setFromSqlCommandResult(result);
		finishTable();
	}
}
