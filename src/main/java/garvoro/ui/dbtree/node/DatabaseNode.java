package garvoro.ui.dbtree.node;

import javax.swing.tree.DefaultMutableTreeNode;

import sk.ralrevik.sql.ConnectionObject;

/**
 * Tree node of a database; its children are table nodes (a {@link DefaultMutableTreeNode} with the table name).
 */
public class DatabaseNode extends DefaultMutableTreeNode {

    public DatabaseNode(String dbName) {
        super(dbName);
    }

    public String getDatabaseName() {
        return (String) getUserObject();
    }

    public ConnectionObject getConnectionObj() {
        return ((ConnectionNode) getParent()).getUserObject();
    }
}
