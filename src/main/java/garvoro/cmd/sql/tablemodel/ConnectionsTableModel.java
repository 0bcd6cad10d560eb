/*
 * Keeps the saved connections as an ordered list and shows them in a four-column Swing table:
 * alias, server, port and user. The constructor reads the connections from a user properties file,
 * where each connection is a block of conn.<i>. keys. Every method that changes the list also
 * fires the matching table event and then calls save(). save() rewrites the whole file, so the
 * file order follows the list order and each serial number becomes the list index.
 */
package garvoro.cmd.sql.tablemodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import garvoro.cmd.sql.dom.IResult;
import garvoro.utils.GarvoRoUtil;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.exception.Msg;
import sk.ralrevik.gui.LogMessage;
import sk.ralrevik.sql.ConnectionAttribute;
import sk.ralrevik.sql.ConnectionObject;

/**
 * Saved connections (user.home/.garvoro/connections.properties), in their order.
 *
 */
public class ConnectionsTableModel extends AbstractTableModel {

	private static final String FILE = "connections.properties";

	private static final String[] COLUMNS = { "connections.alias", "connections.server", "connections.port",
			"connections.user" };

	private final List<ConnectionObject> values = new ArrayList<ConnectionObject>();

	public ConnectionsTableModel() throws GarvoRoException {
		Properties props = GarvoRoUtil.loadUserProperties(FILE);
		// Reads conn.0., conn.1., and so on until the first index that has no alias key. Any
		// entries after a gap in the numbering are not loaded.
		for (int i = 0; props.getProperty("conn." + i + ".alias") != null; i++) {
			String p = "conn." + i + ".";
			ConnectionObject co = new ConnectionObject();
			co.setAlias(props.getProperty(p + "alias"));
			co.setServer(props.getProperty(p + "server"));
			co.setPort(Integer.parseInt(props.getProperty(p + "port")));
			co.setUser(props.getProperty(p + "user"));
			co.setPassword(props.getProperty(p + "password"));
			List<ConnectionAttribute> attrs = new ArrayList<ConnectionAttribute>();
			// Attributes use the same scheme one level down, conn.<i>.attr.<j>.name and .value,
			// and stop at the first missing name.
			for (int j = 0; props.getProperty(p + "attr." + j + ".name") != null; j++) {
				attrs.add(new ConnectionAttribute(props.getProperty(p + "attr." + j + ".name"),
						props.getProperty(p + "attr." + j + ".value")));
			}
			co.setAttributes(attrs);
			co.setSerialNumber(i);
			values.add(co);
		}
	}

	/** stores the connections in their order */
	public void save() throws GarvoRoException {
		// A fresh Properties object is built so that keys of removed connections or attributes are
		// not written again. Indexes restart at 0 in list order.
		Properties props = new Properties();
		for (int i = 0; i < values.size(); i++) {
			ConnectionObject co = values.get(i);
			co.setSerialNumber(i);
			String p = "conn." + i + ".";
			props.setProperty(p + "alias", co.getAlias());
			props.setProperty(p + "server", co.getServer());
			props.setProperty(p + "port", String.valueOf(co.getPort()));
			props.setProperty(p + "user", co.getUser());
			// A null password or attribute value is written as an empty string, because Properties
			// rejects null values.
			props.setProperty(p + "password", Objects.toString(co.getPassword(), ""));
			List<ConnectionAttribute> attrs = co.getAttributes();
			for (int j = 0; j < attrs.size(); j++) {
				props.setProperty(p + "attr." + j + ".name", attrs.get(j).getName());
				props.setProperty(p + "attr." + j + ".value", Objects.toString(attrs.get(j).getValue(), ""));
			}
		}
		GarvoRoUtil.storeUserProperties(FILE, props);
	}

	/** reports every alias used more than once */
	public IResult<Void> checkUnique() {
		IResult<Void> res = new IResult.Result<Void>();
		Set<String> aliases = new HashSet<String>();
		for (ConnectionObject co : values) {
			// Set.add returns false for an alias already seen, and the comparison is
			// case-sensitive. For example, aliases a, a, a produce two messages.
			if (!aliases.add(co.getAlias())) {
				res.getMessages().add(new LogMessage(Msg.getMessage(
						"Connection alias ### is not unique. Change it in the connections dialog.", co.getAlias())));
			}
		}
		return res;
	}

	public List<ConnectionObject> getValues() {
		return values;
	}

	public ConnectionObject getRow(int row) {
		return values.get(row);
	}

	public void addObj(ConnectionObject obj) throws GarvoRoException {
		values.add(obj);
		// The event names only the new last row; for example, after the fourth add it covers rows
		// 3 to 3.
		fireTableRowsInserted(values.size() - 1, values.size() - 1);
		save();
	}

	public void deleteObj(int row) throws GarvoRoException {
		values.remove(row);
		fireTableRowsDeleted(row, row);
		save();
	}

	public void updateObj(int row, ConnectionObject obj, char[] pass) throws GarvoRoException {
		// The password arrives separately as a char array and is stored in obj before obj replaces
		// the row.
		obj.setPassword(new String(pass));
		values.set(row, obj);
		fireTableRowsUpdated(row, row);
		save();
	}

	public void updateAttributes(int row, List<ConnectionAttribute> attrs) throws GarvoRoException {
		// No table event is fired, because attributes are not among the displayed columns.
		values.get(row).setAttributes(attrs);
		save();
	}

	public int moveObjUp(int row) throws GarvoRoException {
		// The new index is returned so the caller can reselect the moved row. Moving row 0 up asks
		// Collections.swap for index -1, which throws IndexOutOfBoundsException.
		return move(row, row - 1);
	}

	public int moveObjDown(int row) throws GarvoRoException {
		return move(row, row + 1);
	}

	private int move(int row, int to) throws GarvoRoException {
		// After the swap, a full data-changed event refreshes the view, and save() gives both rows
		// their new serial numbers.
		Collections.swap(values, row, to);
		fireTableDataChanged();
		save();
		return to;
	}

	@Override
	public int getRowCount() {
		return values.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		// COLUMNS holds localization keys, not display text.
		return UiUtils.localize(COLUMNS[column]);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ConnectionObject co = values.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return co.getAlias();
		case 1:
			return co.getServer();
		case 2:
			return co.getPort();
		// Column 3, and any other index, falls through to the user name.
		default:
			return co.getUser();
		}
	}
}
