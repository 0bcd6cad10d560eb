/*
 * Swing tree with saved connections under the root, their databases as DatabaseNodes, and tables
 * as leaf nodes, all backed by the controller's DbTreeModel. The constructor registers itself with
 * the controller and forwards selections, expansions of empty databases and mouse gestures to it.
 * When connection data change, refreshAfterModelChanges rebuilds connection subtrees from the
 * model and records which databases were open. expandExpanded then reopens those databases, so the
 * two methods are meant to be called in that order. findPath locates nodes by walking their names
 * down from the root.
 */
package garvoro.ui.dbtree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import garvoro.cmd.sql.dom.IResult;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.panel.TreeSelection;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.Database;
import sk.ralrevik.sql.Table;

/**
 * The tree of connections, their databases and tables. User actions go to the {@link DbTreeController}.
 */
public class DbTree extends JTree {
    private final DbTreeController controller;
    /** "alias//db" of the expanded database nodes, to expand them again after the nodes are rebuilt */
    private final Set<String> expanded = new HashSet<String>();

    public DbTree(DbTreeController controller) throws GarvoRoException {
        super(controller.getModel());
        this.controller = controller;
        controller.setTree(this);
        // With asks-allows-children on, the allowsChildren flag decides whether a node shows as a
        // leaf. An unloaded database therefore still shows an expander, while table nodes, created
        // with allowsChildren false, show as leaves.
        getModel().setAsksAllowsChildren(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setShowsRootHandles(true);

        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Clearing the selection gives a null component, which is not forwarded.
                if (getLastSelectedPathComponent() != null)
                    controller.nodeSelected((DefaultMutableTreeNode) getLastSelectedPathComponent());
            }
        });
        addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) {
                Object node = e.getPath().getLastPathComponent();
                // Only a database without table nodes triggers loading; expanding a loaded
                // database again reuses its existing nodes.
                if (node instanceof DatabaseNode && ((DatabaseNode) node).getChildCount() == 0)
                    controller.refreshDbNode((DatabaseNode) node);
            }

            public void treeCollapsed(TreeExpansionEvent e) {
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                mouseAction(e, true);
            }

            public void mouseReleased(MouseEvent e) {
                mouseAction(e, false);
            }
        });
    }

    /**
     * Both press and release are checked because Swing reports the popup trigger on press on some
     * platforms and on release on others.
     */
    private void mouseAction(MouseEvent e, boolean pressed) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path == null)
            return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (e.isPopupTrigger()) {
            JPopupMenu menu = controller.getPopupMenu(node);
            if (menu != null)
                menu.show(this, e.getX(), e.getY());
        } else if (pressed && e.getClickCount() == 2 && node instanceof ConnectionNode
                && ((ConnectionNode) node).getUserObject().isConnectionClosed()) {
            controller.connect((ConnectionNode) node);
        }
    }

    @Override
    public DbTreeModel getModel() {
        return (DbTreeModel) super.getModel();
    }

    public IResult<ConnectionNode> init() throws GarvoRoException {
        IResult<ConnectionNode> res = new IResult.Result<ConnectionNode>();
        // The model's reinit messages are copied into a new result typed for this tree.
        res.getMessages().addAll(getModel().reinit(controller).getMessages());
        return res;
    }

    /**
     * Rebuilds the children of the connection node (all when connName is null) from the model's (filtered)
     * connections. The database dbName is expanded by {@link #expandExpanded(ConnectionNode)}.
     */
    public void refreshAfterModelChanges(String connName, String dbName) {
        Map<String, ConnectionObject> conns = getModel().getConnections();
        DefaultMutableTreeNode root = getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            ConnectionNode cn = (ConnectionNode) root.getChildAt(i);
            String name = cn.toString();
            // When a connection name is given, all other connection nodes are left untouched.
            if (connName != null && !connName.equals(name))
                continue;
            // Old keys for this connection are dropped and then refilled from the nodes expanded
            // right now, so a database the user has closed is not reopened.
            for (Iterator<String> it = expanded.iterator(); it.hasNext();) {
                if (it.next().startsWith(name + "//"))
                    it.remove();
            }
            // Keys have the form connection//database, e.g. local//shop, built from the node
            // texts.
            for (int j = 0; j < cn.getChildCount(); j++) {
                if (isExpanded(new TreePath(((DefaultMutableTreeNode) cn.getChildAt(j)).getPath())))
                    expanded.add(name + "//" + cn.getChildAt(j));
            }
            // The requested database is recorded even if it was collapsed; for example, connName
            // local with dbName shop reopens local//shop.
            if (dbName != null)
                expanded.add(name + "//" + dbName);
            // Each connection node being rebuilt must have its name as a key in the model's
            // connections map.
            cn.removeAllChildren();
            for (Database db : conns.get(name).getDatabases()) {
                DatabaseNode dn = new DatabaseNode(db.getName());
                for (Table tb : db.getTables())
                    dn.add(new DefaultMutableTreeNode(tb.getName(), false));
                cn.add(dn);
            }
            // This fires one structure event per rebuilt connection. The view then forgets the
            // expansion below that node, which is why expandExpanded follows.
            getModel().nodeStructureChanged(cn);
        }
    }

    /**
     * Expands the connection node (all connection nodes with children when null) and its database nodes
     * that were expanded before (all with tables while the tree is filtered).
     */
    public void expandExpanded(ConnectionNode node) {
        DefaultMutableTreeNode root = getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            ConnectionNode cn = (ConnectionNode) root.getChildAt(i);
            // With null, connections without database nodes are skipped. Otherwise only the given
            // node, compared by identity, is handled.
            if (node == null ? cn.getChildCount() == 0 : node != cn)
                continue;
            expandPath(new TreePath(cn.getPath()));
            for (int j = 0; j < cn.getChildCount(); j++) {
                DatabaseNode dn = (DatabaseNode) cn.getChildAt(j);
                // Empty database nodes are never expanded. While a filter is active, every
                // database with tables opens so matches are visible.
                if (dn.getChildCount() > 0 && (getModel().isFiltered() || expanded.contains(cn + "//" + dn)))
                    expandPath(new TreePath(dn.getPath()));
            }
        }
    }

    /** Replaces the table nodes of the database node and expands it. */
    public void updateTablesToDbNode(ConnectionObject connObj, String dbName, List<String> tables) {
        // The connection's current name must equal the node text. If no node is found, nothing
        // changes.
        TreePath path = findPath(connObj.getCurrentName(), dbName);
        if (path == null)
            return;
        DatabaseNode dn = (DatabaseNode) path.getLastPathComponent();
        dn.removeAllChildren();
        for (String tb : tables)
            dn.add(new DefaultMutableTreeNode(tb, false));
        getModel().nodeStructureChanged(dn);
        // An empty table list leaves the node collapsed.
        if (!tables.isEmpty())
            expandPath(path);
    }

    public void setSelectedDb(String alias, String db) {
        selectPath(findPath(alias, db));
    }

    public void setSelectedTb(String alias, String db, String tb) {
        selectPath(findPath(alias, db, tb));
    }

    /** Selects the table of the selection list in the tree, unless it is the current one. */
    public void updateTreeSelection(TreeSelection selection) {
        // Only a selection the model does not already hold is applied. Applying one fires the
        // selection listener, which calls the controller's nodeSelected.
        if (!getModel().isAlreadySelected(selection))
            setSelectedTb(selection.getAlias(), selection.getDb(), selection.getTb());
    }

    private void selectPath(TreePath path) {
        if (path != null) {
            setSelectionPath(path);
            scrollPathToVisible(path);
        }
    }

    /** The path of the nodes with the names (connection alias, database, table), null if there is none. */
    TreePath findPath(String... names) {
        DefaultMutableTreeNode node = getModel().getRoot();
        // Names are matched level by level against node text, and the first match wins. For
        // example, findPath("local", "shop", "orders") gives root/local/shop/orders. A name
        // missing at any level gives null, and calling with no names gives the root's path.
        for (String name : names) {
            DefaultMutableTreeNode child = null;
            for (int i = 0; i < node.getChildCount() && child == null; i++) {
                if (name.equals(node.getChildAt(i).toString()))
                    child = (DefaultMutableTreeNode) node.getChildAt(i);
            }
            if (child == null)
                return null;
            node = child;
        }
        return new TreePath(node.getPath());
    }
}
