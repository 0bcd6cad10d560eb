/*
 * Sets or clears the search filter on the database tree model as a background task. It can also
 * reconnect or reload databases, either for one connection node or, when node is null, for the
 * whole tree. The public constructors only choose the task name and then delegate to the private
 * one. executeInBackground returns the SQL results it ran, and processResult logs them and then
 * refreshes and re-expands the tree. Cancelling disconnects the node's connection.
 */
package garvoro.cmd.sql.task;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import garvoro.cmd.sql.treemodel.TreeSearchFilter;
import garvoro.ui.dbtree.DbTreeController;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.SQLCommandResult;

/**
 * Filters or removes filter from the tree
 * 
 * 
 */
public class FilterTreeTask extends Task<List<SQLCommandResult>> {

	private MainJFrame parentFrame = null;
	private TreeSearchFilter treeFilter = null;
	private DbTreeController treeController = null;
	private boolean reconnect = false;
	private final ConnectionNode node;
	private final String dbName;
	private boolean reloadDbs = false;

	public FilterTreeTask(MainJFrame parentFrame, TreeSearchFilter treeFilter, DbTreeController treeController, boolean reconnect, boolean reloadDbs) {
		// treeFilter must not be null here, since isClear() is called on it to choose the name;
		// node and dbName are null, so the whole tree is handled.
		this(parentFrame, (treeFilter.isClear() ? "Removing filter" : "Filtering tree"), treeFilter, treeController, null, null, reconnect, reloadDbs);
	}

	/**
	 * @param parentFrame
	 * @param name
	 * @param treeFilter
	 * @param treeController
	 * @param node Only this node will be filtered
	 * @param dbName 
	 * @param reconnect 
	 * @param reloadDbs 
	 */
	private FilterTreeTask(MainJFrame parentFrame, String name, TreeSearchFilter treeFilter, DbTreeController treeController, ConnectionNode node, String dbName, boolean reconnect, boolean reloadDbs) {
		super();
		this.treeFilter = treeFilter;
		this.parentFrame = parentFrame;
		this.treeController = treeController;
		this.reconnect = reconnect;
		this.node = node;
		this.dbName  = dbName;
		this.reloadDbs = reloadDbs;
		this.setName(name);
	}
	
	/**
	 * @param parentFrame
	 * @param treeFilter
	 * @param treeController
	 * @param node Only this node will be filtered
	 * @param dbName 
	 * @param reconnect 
	 * @param reloadDbs 
	 */
	public FilterTreeTask(MainJFrame parentFrame, TreeSearchFilter treeFilter, DbTreeController treeController, ConnectionNode node, String dbName, boolean reconnect, boolean reloadDbs) {
		// The name is "Connecting.." when reconnect is true, otherwise "Filtering tree".
		this(parentFrame, (reconnect ? "Connecting.." : "Filtering tree"), treeFilter, treeController, node, dbName, reconnect, reloadDbs);
	}
	
	@Override
	public void afterTaskCancelation() {
		try {
			if (this.node != null) {
				// Only the single-node variant disconnects on cancel; the whole-tree variant does
				// nothing.
				this.node.getUserObject().disconnect(true);
			}
		} catch (SQLException ex) {
			this.parentFrame.logErr(ex);
		}
	}

	@Override
	public List<SQLCommandResult> executeInBackground() throws GarvoRoException, SQLException {
		List<SQLCommandResult> result = null;
		try {
			// A null filter is handled the same way as a clear filter. The model's filter is set
			// to null first.
			if((treeFilter != null && treeFilter.isClear()) || treeFilter == null){
				this.treeController.getModel().setFilter(null);
				if(this.node != null){
					// The model refreshes this connection only when reconnect is true, so
					// reloadDbs alone causes no queries on this path.
					result = this.treeController.getModel().clearFilter(this.node.getUserObject().getCurrentName(), reconnect, reloadDbs);
				}else{
					// This call only drops the filtered connections map and returns an empty list,
					// with no SQL.
					result = this.treeController.getModel().clearFilter();
				}
			}else{
				// The filter must be set before filterTree, because filterTree reads it from the
				// model. It refreshes a connection only when a node is given and reconnect or
				// reloadDbs is true.
				this.treeController.getModel().setFilter(treeFilter);
				result = this.treeController.getModel().filterTree(this.node == null ? null : this.node.getUserObject(), reconnect, reloadDbs);
			}
			return result;
		} catch (SQLException ex) {
			this.parentFrame.logErr(ex);
			// The error is logged and an empty list is returned instead of throwing.
			return Collections.emptyList();
		}
	}

	@Override
	public void processResult(List<SQLCommandResult> result) {
		this.parentFrame.logGuiSql(result);
		// Without a node, null is passed as the connection name, which together with dbName tells
		// the tree what to rebuild.
		this.treeController.getTree().refreshAfterModelChanges((this.node == null ? null : this.node.getUserObject().getCurrentName()), dbName);
		this.parentFrame.getDbTree().expandExpanded(this.node);
	}
	
}
