/*
 * Holds the settings of one MySQL server connection together with its live state: the open JDBC
 * connection, the databases loaded for it, which of them had their tables loaded and which one was
 * last marked. connect builds driver properties from user, password and attributes, and it opens a
 * connection only when isConnectionClosed reports the connection closed. disconnect drops the
 * connection and the marked database, and on request the loaded data too. Instances sort by
 * serialNumber, and clone copies only the settings, so the copy is left disconnected.
 */
package sk.ralrevik.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import sk.ralrevik.exception.GarvoRoException;

/** A saved connection (settings) and, when connected, its JDBC connection and loaded databases. */
public class ConnectionObject implements Comparable<ConnectionObject>, Cloneable {
	private String alias;
	private String server;
	/**
	 * 3306 is the usual MySQL port, which suits the jdbc:mysql URL that connect builds.
	 */
	private int port = 3306;
	private String user;
	private String password;
	private List<ConnectionAttribute> attributes = new ArrayList<ConnectionAttribute>();
	/**
	 * Used for ordering: compareTo compares it and clone carries it over.
	 */
	private int serialNumber;
	/**
	 * clone does not copy this field or lastSelectedTb, so a copy starts with no last selection.
	 */
	private String lastSelectedDb;
	private String lastSelectedTb;

	/**
	 * Null until connect succeeds and again after disconnect; setConnection can also replace it
	 * directly.
	 */
	private Connection connection;
	private final List<Database> databases = new ArrayList<Database>();
	/** databases whose tables were loaded */
	private final Set<String> loadedDbs = new HashSet<String>();
	/** database last chosen with "use" */
	private String markedDb;

	public ConnectionObject() {
	}

	/** Opens jdbc:mysql://server:port/ with user, password and the attributes as driver properties, unless already open. */
	public void connect() throws GarvoRoException {
		if (!isConnectionClosed()) {
			return;
		}
		final Properties props = new Properties();
		// Objects.toString turns a null user or password into an empty text, because Properties
		// does not take null values.
		props.setProperty("user", Objects.toString(user, ""));
		props.setProperty("password", Objects.toString(password, ""));
		// The attributes are set after user and password, so an attribute named user or password
		// overrides them.
		for (ConnectionAttribute attribute : attributes) {
			props.setProperty(attribute.getName(), attribute.getValue());
		}
		try {
			connection = DriverManager.getConnection("jdbc:mysql://" + server + ":" + port + "/", props);
		} catch (SQLException e) {
			throw new GarvoRoException(e);
		}
	}

	/** Closes the connection; with clear the databases are forgotten too. */
	public void disconnect(boolean clear) throws SQLException {
		// The finally block resets the state even when close throws, so the object counts as
		// closed and can connect again. The SQLException still reaches the caller.
		try {
			if (connection != null) {
				connection.close();
			}
		} finally {
			connection = null;
			markedDb = null;
			if (clear) {
				clearDatabases();
				loadedDbs.clear();
			}
		}
	}

	public boolean isConnectionClosed() {
		try {
			// An error while checking isClosed counts as closed, so connect will open a new
			// connection.
			return connection == null || connection.isClosed();
		} catch (SQLException e) {
			return true;
		}
	}

	/**
	 * Unlike isConnectionClosed, this is also true for a connection that was closed but not yet
	 * dropped by disconnect.
	 */
	public boolean isConnectionNotNull() {
		return connection != null;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public String getCurrentName() {
		return alias;
	}

	/**
	 * This returns the live list, so a caller that changes it changes this object's state.
	 */
	public List<Database> getDatabases() {
		return databases;
	}

	public void addToDatabases(Database database) {
		databases.add(database);
	}

	public void clearDatabases() {
		databases.clear();
	}

	public boolean isDatabaseLoaded(String dbName) {
		return loadedDbs.contains(dbName);
	}

	/**
	 * Adds or removes the name; because it is a set, adding the same name twice has no further
	 * effect.
	 */
	public void setDatabaseLoaded(String dbName, boolean loaded) {
		if (loaded) {
			loadedDbs.add(dbName);
		} else {
			loadedDbs.remove(dbName);
		}
	}

	/**
	 * Only one database is marked at a time. Marking replaces the previous one, and unmarking
	 * clears it whatever name is passed.
	 */
	public void setDatabaseMarked(String dbName, boolean marked) {
		markedDb = marked ? dbName : null;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<ConnectionAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * Keeps the given list itself, not a copy of it.
	 */
	public void setAttributes(List<ConnectionAttribute> attributes) {
		this.attributes = attributes;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getLastSelectedDb() {
		return lastSelectedDb;
	}

	public void setLastSelectedDb(String lastSelectedDb) {
		this.lastSelectedDb = lastSelectedDb;
	}

	public String getLastSelectedTb() {
		return lastSelectedTb;
	}

	public void setLastSelectedTb(String lastSelectedTb) {
		this.lastSelectedTb = lastSelectedTb;
	}

	@Override
	public int compareTo(ConnectionObject o) {
		return Integer.compare(serialNumber, o.serialNumber);
	}

	/** A copy of the settings; the copy is not connected and has no databases. */
	@Override
	public Object clone() {
		// Attributes are cloned one by one so the copy can edit them without touching this object.
		// The connection, the databases, the loaded and marked state and the last selections stay
		// at their defaults.
		final ConnectionObject copy = new ConnectionObject();
		copy.alias = alias;
		copy.server = server;
		copy.port = port;
		copy.user = user;
		copy.password = password;
		for (ConnectionAttribute attribute : attributes) {
			copy.attributes.add((ConnectionAttribute) attribute.clone());
		}
		copy.serialNumber = serialNumber;
		return copy;
	}
}
