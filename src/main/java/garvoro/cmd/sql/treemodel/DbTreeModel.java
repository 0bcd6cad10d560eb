package garvoro.cmd.sql.treemodel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import garvoro.cmd.sql.dom.CurrentSelection;
import garvoro.cmd.sql.dom.IResult;
import garvoro.cmd.sql.tablemodel.ConnectionsTableModel;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.ui.dbtree.DbTreeController;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.panel.TreeFilter;
import garvoro.ui.panel.TreeSelection;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.ConnectionUtils;
import sk.ralrevik.sql.Database;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.sql.Table;
import sk.ralrevik.utils.StringUtils;

/**
 * This class maintains the connection objects of the database tree. 
 * This class can also disconnect connObj from the db.
 * 
 *
 */
public class DbTreeModel extends DefaultTreeModel {

	private CurrentSelection currentSelection = null;
	
	/**Contains all known connections in current tree*/
	private Map<String, ConnectionObject> connections = null;

	/** Contains filtered connections. Set when a filter is set for the tree, otherwise {@code null}*/
	private Map<String, ConnectionObject> filteredConnections = null;
	
	/** The current filter on the tree*/
	private TreeSearchFilter filter = null;
	
	public DbTreeModel() {
		super(new DefaultMutableTreeNode(UiUtils.localize("dbtree.root")));
	}
	
	public List<SQLCommandResult> refreshAllConnections(boolean doConnect, boolean reloadDbs, boolean reload) throws SQLException, GarvoRoException {
		List<SQLCommandResult> results = new ArrayList<SQLCommandResult>();
		List<ConnectionObject> cons = new ArrayList<ConnectionObject>();
		// connections must have been set by reinit or addConnectionObj; it is null until then.
		cons.addAll(this.connections.values());
		// Sorted by the natural order of ConnectionObject, so connections are refreshed, and their
		// results listed, in a fixed order.
		Collections.sort(cons);
		for (ConnectionObject connObj : cons) {
			results.addAll(this.refreshConnection(connObj, doConnect, reloadDbs, reload));
		}
		
		return results;
	}

	/**
	 * Refreshes the connection with the given name.
	 * @param connAlias
	 * @param doConnect 
	 * @param reloadDbs 
	 * @param reload 
	 * @return
	 * @throws GarvoRoException 
	 * @throws SQLException 
	 */
	public List<SQLCommandResult> refreshConnection(String connAlias, boolean doConnect, boolean reloadDbs, boolean reload) throws GarvoRoException, SQLException {
		ConnectionObject cObjNew = this.connections.get(connAlias);
		return this.refreshConnection(cObjNew, doConnect, reloadDbs, reload);
	}
	
	/**
	 * Refresh the given connection. If connection is closed, no queries are performed. Tables are loaded for databases which were already loaded.
	 * @param cObjNew
	 * @param doConnect 
	 * @param reloadDbs 
	 * @param reload 
	 * @return the executed sql command results
	 * @throws SQLException 
	 * @throws GarvoRoException 
	 */
	public List<SQLCommandResult> refreshConnection(ConnectionObject cObjNew, boolean doConnect, boolean reloadDbs, boolean reload) throws SQLException, GarvoRoException {
		List<SQLCommandResult> results = new ArrayList<SQLCommandResult>(3);
		if(doConnect){
			// Connecting also makes this the current connection. currentSelection must already
			// exist, which reinit ensures.
			ConnectionUtils.connect(cObjNew);
			this.setCurrentConnection(cObjNew);
		}
		
		
		// Stored under the current name, replacing any object already held under that name.
		this.connections.put(cObjNew.getCurrentName(), cObjNew);
		
		//dont try to refresh or perform other sql-queries, when cio is closed.
		if(cObjNew.isConnectionClosed()){
			// A closed connection is still stored in the map but gets no queries, and the list
			// comes back empty.
			return results;
		}
		
		if(doConnect || reloadDbs){
			// Databases are rebuilt only on connect or reloadDbs; otherwise the existing list is
			// kept as it is.
			cObjNew.clearDatabases();
			SQLCommandResult dbResults = SQLUtils.showDatabases(cObjNew);
			results.add(dbResults);
			List<String> dbnames = CollectionUtils.getDatabases(dbResults);
			for (String dbName : dbnames) {
				// Result order: the database listing first, then the change-db and table-listing
				// results for each expanded database.
				cObjNew.addToDatabases(this.expandDb(dbName, reload, cObjNew, results));
			}
		}
		
		return results;
	}

	/**
	 * @param dbName
	 * @param reload
	 * @param cObjNew
	 * @param results 
	 * @return
	 * @throws GarvoRoException
	 * @throws SQLException
	 */
	private Database expandDb(String dbName, boolean reload, ConnectionObject cObjNew, List<SQLCommandResult> results) throws GarvoRoException, SQLException {
		Database db = new Database(dbName);
		
		// Tables are queried only with reload or for a database loaded before, so a refresh keeps
		// earlier expanded databases filled without listing every other one.
		if(reload || cObjNew.isDatabaseLoaded(dbName)){
			// This switches the connection's current database; after the loop it points at the
			// last expanded one.
			results.add(SQLUtils.changeDb(cObjNew, db.getName()));
			SQLCommandResult tables = SQLUtils.showTables(cObjNew);
			List<String> tablesNames = CollectionUtils.getResultAsStringList(tables.getRows());
			results.add(tables);
			if(!tablesNames.isEmpty()){
				for (String tableName : tablesNames) {
					db.addToTables(new Table(tableName));
				}
				// A database with no tables is not marked loaded, so later refreshes skip it
				// unless reload is set.
				cObjNew.setDatabaseLoaded(db.getName(), true);
			}
		}
		return db;
	}

	public boolean isFiltered(){
		if(this.getFilter() != null){
			return true;
		}else{
			return false;
		}
	}
	
	public void removeFilter(){
		this.setFilter(null);
		this.reinitConnections();
	}
	
	private void reinitConnections(){
		if(currentSelection == null){
			// currentSelection is created only here. Calling setCurrentConnection before the first
			// reinit or removeFilter fails on null.
			currentSelection = new CurrentSelection();
		}
		this.connections = new HashMap<String, ConnectionObject>();
		// Every child of the root is taken to be a ConnectionNode; any other node type fails the
		// cast.
		Enumeration<?> children = this.getRoot().children();

		while(children.hasMoreElements()){
			ConnectionNode c = (ConnectionNode) children.nextElement();
			ConnectionObject userObject = c.getUserObject();
			// The map is rebuilt from the tree and keyed by current name, so a connection not in
			// the tree is dropped.
			connections.put(userObject.getCurrentName(), userObject);
		}
	}
	
	public IResult<Void> reinit(DbTreeController treeController) throws GarvoRoException {
		this.getRoot().removeAllChildren();
		ConnectionsTableModel connectionsTableModel = new ConnectionsTableModel();

		IResult<Void> checkUnique = connectionsTableModel.checkUnique();
		// When the uniqueness check reports any message, no node is added and the tree stays
		// empty. The messages are returned to the caller.
		if(checkUnique.getMessages().isEmpty())
		{
			List<ConnectionObject> values = connectionsTableModel.getValues();
			if(values != null && values.size() > 0){
				for (int i = 0; i < values.size(); i++) {
					ConnectionNode cNode = new ConnectionNode(values.get(i), treeController);
					this.getRoot().add(cNode);
				}
			}
		}
		else
		{
			connectionsTableModel.getValues().clear();
		}
		this.nodeStructureChanged(this.getRoot());
		// This runs after the nodes are added, so the map mirrors the new tree.
		this.reinitConnections();
		return checkUnique;
	}

	@Override
	public DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode)super.getRoot();
	}

	public CurrentSelection getCurrentSelection() {
		return currentSelection;
	}

	/**
	 * Sets the current selection
	 * 
	 * @param current
	 * @param dbName
	 * @param tbName
	 */
	public void setCurrentConnection(ConnectionObject current, String dbName, String tbName) {
		currentSelection.setCurrentConnection(current, dbName, tbName);
	}

	public void setCurrentConnection(ConnectionObject current, String dbName) {
		this.setCurrentConnection(current, dbName,  null);
	}
	
	public void setCurrentConnection(ConnectionObject current) {
		this.setCurrentConnection(current, null, null);
	}
	
	public boolean isSomethingConnected() {
		for (ConnectionObject cObj : this.connections.values()) {
			if(cObj.isConnectionNotNull()){
				return true;
			}
		}
		return false;
	}

	public void disconnectAll() throws GarvoRoException {
		for (ConnectionObject conObj : this.connections.values()) {
			if(conObj.isConnectionNotNull()){
				try {
					conObj.disconnect(true);
					conObj = null;
				} catch (SQLException e) {
					// The first failure stops the loop, and later connections stay connected. Only
					// the message is kept.
					throw new GarvoRoException(e.getMessage());
				}
			}
		}
	}

	public int getConnCount() {
		if(this.connections != null){
			return this.connections.size();
		}else{
			// -1 means the map was never initialised, unlike 0 for an empty tree.
			return -1;
		}
	}

	public ConnectionObject getCurrentConnection() {
		return this.currentSelection.getCurrentConnObj();
	}

	@Deprecated
	public void setCurrentConnection(CurrentSelection currSel) {
		this.currentSelection = currSel;
	}

	public TreeSearchFilter getFilter() {
		return filter;
	}

	public String getTreeSearchText(){
		return this.filter != null ? (this.filter.getFilterText() != null ? this.filter.getFilterText() : null) : null;
	}

	public void setFilter(TreeSearchFilter filter) {
		this.filter = filter;
	}

	public List<String> filterObjects(List<String> objects) {
		if(this.getFilter() != null){
			return StringUtils.filter(objects, this.getFilter().getFilterText());
		}else{
			return objects;
		}
	}
	
	public void filterTree() 
	{
		if(this.getFilter() != null)
		{
			// The filtered map is built from all connections and is returned by getConnections in
			// their place.
			this.filteredConnections = new TreeFilter(this.getFilter()).filter(this.connections);
		}
		else
			this.filteredConnections = null;
	}
	
	
	/**
	 * Filters tree after connObj was applied
	 * @param cObj
	 * @param reconnect
	 * @param reloadDbs 
	 * @return
	 * @throws SQLException 
	 * @throws GarvoRoException 
	 */
	public List<SQLCommandResult> filterTree(ConnectionObject cObj, boolean reconnect, boolean reloadDbs) throws SQLException, GarvoRoException {
		List<SQLCommandResult> results = null;
		if(this.getFilter() != null){
			results = new ArrayList<SQLCommandResult>();
			// Refreshes only with reconnect or reloadDbs and a given connection, then filters over
			// all connections.
			if((reconnect || reloadDbs) && cObj != null){
				results = this.refreshConnection(cObj, reconnect, reloadDbs, false);
			}
			this.filteredConnections = new TreeFilter(filter).filter(connections);
			return results;
		}else{
			// Without a filter nothing is refreshed, and the returned list is immutable.
			return Collections.emptyList();
		}
	}

	/**
	 * Updates the connection
	 * @param newConn
	 */
	public void updateConnection(ConnectionObject newConn) 
	{
		connections.put(newConn.getAlias(), newConn);
	}
	
	/**
	 * Return filtered connections, if not {@code null}, otherwise all connections
	 * @return
	 */
	public Map<String, ConnectionObject> getConnections() {
		if(this.filteredConnections != null){
			return this.filteredConnections;
		}else{
			return this.connections;
		}
	}

	/**
	 * Cleans filter
	 * @param connAlias
	 * @param reconnect
	 * @param reloadDbs 
	 * @return
	 * @throws GarvoRoException
	 * @throws SQLException
	 */
	public List<SQLCommandResult> clearFilter(String connAlias, boolean reconnect, boolean reloadDbs)
	throws GarvoRoException, SQLException {
		List<SQLCommandResult> results = new ArrayList<SQLCommandResult>();
		// Without reconnect nothing is refreshed; only the filtered view is dropped.
		if(reconnect){
			if(connAlias != null){
				results = this.refreshConnection(this.connections.get(connAlias), reconnect, reloadDbs, false);
			}else{
				results= this.refreshAllConnections(reconnect, reloadDbs, false);
			}
		}
		this.filteredConnections = null;
		return results;
	} 
	
	/**
	 * Cleans filter
	 * @return
	 * @throws GarvoRoException
	 * @throws SQLException
	 */
	public List<SQLCommandResult> clearFilter()
	throws GarvoRoException, SQLException {
		List<SQLCommandResult> result = new ArrayList<SQLCommandResult>();
		this.filteredConnections = null;
		return result;
	}

	/**
	 * Disconnects connObj
	 * @param alias
	 * @return disconnected connection object
	 * @throws SQLException
	 */
	public ConnectionObject disconnect(String alias) throws SQLException {
		if(connections.containsKey(alias))
		{
			ConnectionObject cObj = connections.get(alias);
			// Returns the same object, now disconnected. An unknown alias returns null and
			// disconnects nothing.
			cObj.disconnect(true);
			return cObj;
		}
		return null;
	}

	/**
	 * Updates the tables which match the connection object
	 * @param coObj
	 * @param dbName
	 * @param savedTables
	 */
	public void updateTablesToConObj(ConnectionObject coObj, String dbName,
			List<String> savedTables)
	{
		// coObj must be known under its current name. Only the database matching dbName gets its
		// tables replaced.
		for (Database database : this.connections.get(coObj.getCurrentName()).getDatabases()) 
		{
			if(database.getName().equals(dbName))
			{
				database.clearTables();
				for (String table : savedTables) 
				{
					database.addToTables(new Table(table));
				}
			}
		}
	}

	/**
	 * Add a new ConnectionObject to the map
	 * @param cObj
	 */
	public void addConnectionObj(ConnectionObject cObj)
	{
		if(this.connections == null)
		{
			connections = new HashMap<String, ConnectionObject>();
		}
		// Numbers start at 1 and follow the current size, e.g. with 3 connections the new one gets
		// 4. The number is set before put, so the new connection does not count itself.
		cObj.setSerialNumber(connections.size() + 1);
		connections.put(cObj.getCurrentName(), cObj);
	}

	/**
	 * Returns true when the given selection is alreqdy in the model's currentSelection.
	 * @param selection
	 * @return
	 */
	public boolean isAlreadySelected(TreeSelection selection) 
	{
		// Requires a current connection. A null last database or table in the model never counts
		// as selected.
		return currentSelection.getCurrentConnObj().getAlias().equals(selection.getAlias()) 
				&&currentSelection.getCurrentConnObj().getLastSelectedDb() != null 
				&& currentSelection.getCurrentConnObj().getLastSelectedDb().equals(selection.getDb()) 
				&& currentSelection.getCurrentConnObj().getLastSelectedTb() != null 
				&& currentSelection.getCurrentConnObj().getLastSelectedTb().equals(selection.getTb());
	}
}
