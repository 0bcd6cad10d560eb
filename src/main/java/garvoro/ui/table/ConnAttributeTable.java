/*
 * Two-column editable table bound directly to the attribute list given to the constructor. The
 * anonymous model reads and writes that list, so edits change the caller's objects. Every edit,
 * insert or removal sets the changed flag and enables the save button of a ConnectionsAttrToolbar
 * in the same dialog. Callers read the flag with wasSomethingChanged, clear it with
 * resetChangeFlag and take copies of the rows with getAttributes.
 */
package garvoro.ui.table;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import garvoro.ui.panel.SelectableTablePanel;
import garvoro.ui.toolbar.ConnectionsAttrToolbar;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionAttribute;

/**
 * Editable table of the attributes (name, value) of a connection
 *
 */
public class ConnAttributeTable extends JTable {

	private final List<ConnectionAttribute> attrs;

	private SelectableTablePanel panel = null;

	private boolean changed = false;

	public ConnAttributeTable(final List<ConnectionAttribute> attrs) throws GarvoRoException {
		this.attrs = attrs;
		setModel(new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return attrs.size();
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int column) {
				return UiUtils.localize(column == 0 ? "connAttr.name" : "connAttr.value");
			}

			@Override
			public Object getValueAt(int row, int column) {
				// Column 0 is the attribute name; any other column is its value.
				return column == 0 ? attrs.get(row).getName() : attrs.get(row).getValue();
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return true;
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				if (column == 0) {
					// The cast relies on the default editor for an Object column, which returns
					// the edited text as a String.
					attrs.get(row).setName((String) value);
				} else {
					attrs.get(row).setValue((String) value);
				}
				setChanged();
			}
		});
		getTableHeader().setReorderingAllowed(false);
	}

	/** marks a change and enables the save button of the dialog's toolbar */
	private void setChanged() {
		changed = true;
		// Only a JDialog ancestor is searched, and only the direct children of its content pane.
		// Outside such a dialog the flag is still set, but no button changes.
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof JDialog) {
			for (Component c : ((JDialog) w).getContentPane().getComponents()) {
				if (c instanceof ConnectionsAttrToolbar) {
					((ConnectionsAttrToolbar) c).enableSaveButton(true);
				}
			}
		}
	}

	public void addNewRow() {
		// Committing a running edit first writes it into the row being edited before the new row
		// is added and selected.
		stopCellEditing();
		attrs.add(new ConnectionAttribute("", ""));
		((AbstractTableModel) getModel()).fireTableRowsInserted(attrs.size() - 1, attrs.size() - 1);
		// The new row is at the end, e.g. index 3 when the list held 3 attributes, and it becomes
		// the only selected row.
		setRowSelectionInterval(attrs.size() - 1, attrs.size() - 1);
		setChanged();
	}

	public void removeSelectedRow() {
		// The running edit is committed before removal; otherwise it would be applied after the
		// rows below have moved up.
		stopCellEditing();
		// A row must be selected. With no selection, getSelectedRow gives -1 and the removal
		// throws.
		int row = getSelectedRow();
		attrs.remove(row);
		((AbstractTableModel) getModel()).fireTableRowsDeleted(row, row);
		setChanged();
	}

	public void stopCellEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}

	public boolean wasSomethingChanged() {
		return changed;
	}

	public void resetChangeFlag() {
		changed = false;
	}

	/** copies of the attributes as they are now */
	public List<ConnectionAttribute> getAttributes() {
		// The result is a new list of cloned elements, so changes made in the table afterwards do
		// not reach it.
		List<ConnectionAttribute> ret = new ArrayList<ConnectionAttribute>();
		for (ConnectionAttribute a : attrs) {
			ret.add((ConnectionAttribute) a.clone());
		}
		return ret;
	}

	public SelectableTablePanel getPanel() {
		return panel;
	}

	public void setPanel(SelectableTablePanel panel) {
		this.panel = panel;
	}
}
