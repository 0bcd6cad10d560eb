/*
 * Drives the main window's database tree against the test server the way a user does: popup menu
 * items, tree expansion, the search field and the selection list. setUp builds two databases with
 * known tables, then saves a connection list with one good and one bad alias before the window is
 * created, so the tree shows both aliases. Each test connects on its own, and the after-each hook
 * disconnects everything, so every test starts from unconnected nodes in the one shared window.
 */
package garvoro.ui.dbtree;

import static garvoro.TestSupport.children;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.task.FilterTreeTask;
import garvoro.cmd.sql.treemodel.TreeSearchFilter;
import garvoro.cmd.sql.tablemodel.ConnectionsTableModel;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SimpleSearchPanel;
import garvoro.ui.panel.TablesViewPanel;
import garvoro.utils.GarvoRoUtil;
import garvoro.utils.UiUtils;

import sk.ralrevik.sql.ConnectionObject;

/** Connect, expand, filter and disconnect through the tree, as the user drives it. */
class DbTreeTest {
    /**
     * DB_A gets zqx_orders, zqx_customers and plain_a, and DB_B gets zqx_order_lines and plain_b,
     * so a filter on part of a name can keep tables in both.
     */
    private static final String DB_A = "garvoro_test_tree_a";
    private static final String DB_B = "garvoro_test_tree_b";
    private static ConnectionObject admin;
    private static MainJFrame frame;
    private static DbTree tree;

    @BeforeAll
    static void setUp() throws Exception {
        // freshDatabase leaves admin connected with DB_A current, so the first three tables are
        // created there; the later use statement switches to DB_B for the last two.
        admin = TestSupport.freshDatabase(DB_A);
        TestSupport.sql(admin, "create table zqx_orders (id int)", "create table zqx_customers (id int)",
                "create table plain_a (id int)", "drop database if exists " + DB_B, "create database " + DB_B,
                "use " + DB_B, "create table zqx_order_lines (id int)", "create table plain_b (id int)");
        // The saved list is removed first, so it holds just the two connections added below, in
        // that order.
        GarvoRoUtil.getUserFile("connections.properties").delete();
        ConnectionsTableModel connections = new ConnectionsTableModel();
        connections.addObj(TestSupport.connectionObject("garvoro_test_tree"));
        ConnectionObject bad = TestSupport.connectionObject("garvoro_test_tree_bad");
        bad.setPassword("wrong");
        connections.addObj(bad);
        // The window is built on the event dispatch thread after the list is saved, so its tree
        // has both aliases that node() looks up.
        SwingUtilities.invokeAndWait(() -> frame = new MainJFrame());
        tree = frame.getDbTree();
    }

    @AfterEach
    void disconnect() throws Exception {
        // disconnectAll throws a checked exception that the Runnable cannot pass on, so it is
        // wrapped; invokeAndWait then surfaces it and fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                frame.getTreePanel().disconnectAll();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @AfterAll
    static void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
        TestSupport.sql(admin, "drop database " + DB_A, "drop database " + DB_B);
        admin.disconnect(true);
    }

    private static ConnectionNode node(String alias) {
        // findPath turns the alias into a tree path whose last element is that connection's node.
        return (ConnectionNode) tree.findPath(alias).getLastPathComponent();
    }

    /** clicks the item of the node's popup menu */
    private static void popup(DefaultMutableTreeNode node, String key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Clicks the item whose label equals the localized text of the key, so the test
            // matches what the menu shows in any display language.
            for (Component c : frame.getTreePanel().getTreeController().getPopupMenu(node).getComponents()) {
                if (((JMenuItem) c).getText().equals(UiUtils.localize(key))) {
                    ((JMenuItem) c).doClick();
                }
            }
        });
    }

    /** connects with the popup menu and expands the databases: their tables are loaded */
    private static ConnectionNode connect(String... dbs) throws Exception {
        ConnectionNode node = node("garvoro_test_tree");
        popup(node, "dbtree.connect");
        // The database list loads in the background; DB_B appearing among the node's children
        // shows that the list has arrived.
        TestSupport.await(() -> children(node).contains(DB_B));
        for (String db : dbs) {
            TreePath path = tree.findPath("garvoro_test_tree", db);
            // Expanding a database starts loading its tables, and the wait ends once its first
            // table node is added.
            SwingUtilities.invokeAndWait(() -> tree.expandPath(path));
            TestSupport.await(() -> ((DefaultMutableTreeNode) path.getLastPathComponent()).getChildCount() > 0);
        }
        return node;
    }

    @Test
    void connectLoadsDatabasesAndExpandLoadsTables() throws Exception {
        ConnectionNode node = connect(DB_A);
        assertTrue(children(node).contains(DB_A));
        // Connecting through the popup makes this connection the window's current one.
        assertSame(node.getUserObject(), frame.getCurrentConnection());
        // Tables come back in name order: plain_a, then zqx_customers, then zqx_orders.
        assertEquals(List.of("plain_a", "zqx_customers", "zqx_orders"),
                children((DefaultMutableTreeNode) tree.findPath("garvoro_test_tree", DB_A).getLastPathComponent()));
        // DB_B was never expanded, so its tables are not loaded and its node stays empty.
        assertEquals(0, ((DefaultMutableTreeNode) tree.findPath("garvoro_test_tree", DB_B).getLastPathComponent())
                .getChildCount());
        assertTrue(TestSupport.log(frame).contains("show databases"));
    }

    @Test
    void wrongPasswordLogsErrorAndStaysUnconnected() throws Exception {
        ConnectionNode bad = node("garvoro_test_tree_bad");
        popup(bad, "dbtree.connect");
        // The node does not change when the connect fails, so the server's refusal text in the log
        // is what marks the end of the attempt.
        TestSupport.await(() -> TestSupport.log(frame).contains("Access denied"));
        assertEquals(0, bad.getChildCount());
        assertTrue(bad.getUserObject().isConnectionClosed());
    }

    @Test
    void filterByPartOfTableNameAndClear() throws Exception {
        ConnectionNode node = connect(DB_A, DB_B);
        JTextField field = TestSupport.find(TestSupport.find(frame.getTreePanel(), SimpleSearchPanel.class),
                JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            // Setting the text alone does not filter; postActionEvent fires the field's action as
            // Enter would.
            field.setText("qx_ord");
            field.postActionEvent();
        });
        // qx_ord matches zqx_orders and zqx_order_lines but not zqx_customers or the plain tables,
        // so only the two test databases keep a match and remain.
        TestSupport.await(() -> children(node).equals(List.of(DB_A, DB_B)));
        assertEquals(List.of("zqx_orders"), children((DefaultMutableTreeNode) node.getChildAt(0)));
        assertEquals(List.of("zqx_order_lines"), children((DefaultMutableTreeNode) node.getChildAt(1)));

        // Clearing the text restores the full tree without any action event; more than two
        // children means that databases with no match have come back.
        SwingUtilities.invokeAndWait(() -> field.setText(""));
        TestSupport.await(() -> children(node).size() > 2);
        assertEquals(List.of("plain_a", "zqx_customers", "zqx_orders"),
                children((DefaultMutableTreeNode) tree.findPath("garvoro_test_tree", DB_A).getLastPathComponent()));
        assertEquals(List.of("plain_b", "zqx_order_lines"),
                children((DefaultMutableTreeNode) tree.findPath("garvoro_test_tree", DB_B).getLastPathComponent()));

        // a whole-tree filter cancelled before it runs ends quietly, as its task area button cancels it
        FilterTreeTask task = new FilterTreeTask(frame, new TreeSearchFilter(), frame.getTreePanel().getTreeController(),
                false, false);
        // The task is never executed, so cancel(true) must succeed while it is still pending.
        SwingUtilities.invokeAndWait(() -> assertTrue(task.cancel(true)));
    }

    @Test
    void selectedTableFillsTheTabsAndTheSelectionListSelectsItAgain() throws Exception {
        connect(DB_A);
        // Each wait needs both an empty task area and the new current table, so the second
        // selection does not overlap the first one's load.
        for (String tb : new String[] { "zqx_orders", "plain_a" }) {
            SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(tree.findPath("garvoro_test_tree", DB_A, tb)));
            TestSupport.await(() -> TestSupport.idle(frame) && tb.equals(frame.getTreePanel().getCurrentTbName()));
        }
        TablesViewPanel tabs = frame.getTablesViewPanel();
        // The tables tab lists all three tables of DB_A, while the column lists describe plain_a,
        // the table selected last.
        assertEquals(3, tabs.getTablesPane().getContent().getRowCount());
        assertEquals(List.of("id"), tabs.getColNamesOfCurrentTable());
        assertEquals("id", tabs.getTabDataPane().getContent().getColumnName(0));

        JComboBox<?> selections = TestSupport.find(frame.getTreePanel(), JComboBox.class);
        // Two selections give two entries; index 1 leads back to zqx_orders, the table selected
        // first.
        assertEquals(2, selections.getItemCount());
        SwingUtilities.invokeAndWait(() -> selections.setSelectedIndex(1));
        TestSupport.await(() -> "zqx_orders".equals(frame.getTreePanel().getCurrentTbName()));
        assertEquals("zqx_orders", tree.getLastSelectedPathComponent().toString());
    }

    @Test
    void disconnectEmptiesTheNode() throws Exception {
        ConnectionNode node = connect(DB_A);
        popup(node, "dbtree.disconnect");
        TestSupport.await(() -> node.getChildCount() == 0);
        assertTrue(node.getUserObject().isConnectionClosed());
    }
}
