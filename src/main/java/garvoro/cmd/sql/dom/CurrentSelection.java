package garvoro.cmd.sql.dom;

import sk.ralrevik.sql.ConnectionObject;

/**
 * The connection selected in the tree; its database and table are kept as the connection's last selected ones.
 *
 */
public class CurrentSelection {

	private ConnectionObject currentConnObj = null;

	public ConnectionObject getCurrentConnObj() {
		return currentConnObj;
	}

	public void setCurrentConnection(ConnectionObject current, String dbName, String tbName) {
		this.currentConnObj = current;
		current.setLastSelectedDb(dbName);
		current.setLastSelectedTb(tbName);
	}
}
