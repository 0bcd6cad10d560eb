/*
 * Disconnects the connection behind one tree node as a background task. executeInBackground asks
 * the tree model to disconnect it by the node's current name and then closes every result tab.
 * processResult updates the node and the tree. If an SQLException is thrown, the frame handles it
 * and null is returned.
 */
package garvoro.cmd.sql.task;

import java.sql.SQLException;

import garvoro.ui.dbtree.DbTreeController;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;

/**
 * Disconnects the connection of the given tree node.
 * During disconnecting, all result tabs are closed.
 * 
 *
 */
public class DisconnectTask extends Task<ConnectionObject> {
	private final ConnectionNode conNode;
	private final MainJFrame parentFrame;
	private final DbTreeController treeController;

	public DisconnectTask(ConnectionNode conNode, MainJFrame parentFrame, DbTreeController controller) {
		super();
		this.conNode = conNode;
		this.parentFrame = parentFrame;
		this.treeController = controller;
		this.setName(Msg.getMessage("Disconnecting from database '###'.", conNode.getUserObject().getAlias()));
	}

	@Override
	public ConnectionObject executeInBackground() throws GarvoRoException, SQLException {
		try{
			// DbTreeModel.disconnect returns null when no connection is stored under that name.
			ConnectionObject cObj = this.treeController.getModel().disconnect(this.conNode.getUserObject().getCurrentName());
			parentFrame.clearAllTabTabs();
			return cObj;
		} catch (SQLException ex) {
			this.parentFrame.handleException(ex);
			return null;
		}
	}
	
	@Override
	public void processResult(ConnectionObject result) {
		// The database children are dropped and the node gets the disconnected object, then the
		// model is notified so the subtree is redrawn.
		this.conNode.removeAllChildren();
		this.conNode.setUserObject(result);
		this.treeController.getModel().nodeStructureChanged(this.conNode);
		this.treeController.getTree().expandExpanded(this.conNode);
	}
	
	@Override
	public void afterTaskCancelation() {
		// On cancel the children are cleared the same way, but the user object is left unchanged.
		this.conNode.removeAllChildren();
		this.treeController.getModel().nodeStructureChanged(this.conNode);
	}
	
}
