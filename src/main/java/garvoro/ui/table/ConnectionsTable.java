/*
 * Table of saved connections whose model is a ConnectionsTableModel; row access, adding, deleting
 * and updating are delegated to that model.
 */
package garvoro.ui.table;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import garvoro.cmd.sql.tablemodel.ConnectionsTableModel;
import garvoro.ui.dialog.ConnectionsJDialog;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;

/**
 * Table of the saved connections
 *
 */
public class ConnectionsTable extends JTable {

	public ConnectionsTable() throws GarvoRoException {
		super(new ConnectionsTableModel());
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * The narrowed return type lets callers reach the ConnectionsTableModel methods without
	 * casting.
	 */
	@Override
	public ConnectionsTableModel getModel() {
		return (ConnectionsTableModel) super.getModel();
	}

	public ConnectionObject getRow(int row) {
		return getModel().getRow(row);
	}

	public void addObj(ConnectionObject obj) throws GarvoRoException {
		getModel().addObj(obj);
	}

	public void deleteObj(int row) throws GarvoRoException {
		getModel().deleteObj(row);
	}

	public void updateObj(int row, ConnectionObject obj, char[] pass) throws GarvoRoException {
		getModel().updateObj(row, obj, pass);
	}

	/**
	 * The attributes are passed as copies from getAttributes. The table must sit inside a
	 * ConnectionsJDialog, because the window ancestor is cast to that type to refresh it.
	 */
	public void updateAttributes(int row, ConnAttributeTable attrs) throws GarvoRoException {
		getModel().updateAttributes(row, attrs.getAttributes());
		// the tree connects with its own copies: rebuild them
		((ConnectionsJDialog) SwingUtilities.getWindowAncestor(this)).refreshAfterChange();
	}
}
