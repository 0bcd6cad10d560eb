/*
 * Swing tree node that holds a ConnectionObject as its user object and returns it typed; the tree
 * shows it under the connection's current name.
 */
package garvoro.ui.dbtree.node;

import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.ui.dbtree.DbTreeController;

import sk.ralrevik.sql.ConnectionObject;

/**
 * Tree node of a connection; its children are {@link DatabaseNode}s.
 */
public class ConnectionNode extends DefaultMutableTreeNode {

    public ConnectionNode(ConnectionObject connObj, DbTreeController controller) {
        super(connObj);
    }

    @Override
    public ConnectionObject getUserObject() {
        return (ConnectionObject) super.getUserObject();
    }

    @Override
    public String toString() {
        // JTree's default renderer shows a node by its toString, so this sets the node's label.
        return getUserObject().getCurrentName();
    }
}
