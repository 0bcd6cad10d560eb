/*
 * Exercises the saved connection list through its dialogs and the file connections.properties,
 * which is deleted before each test. New and edited entries are made by filling a LoginJDialog and
 * pressing OK. Each test then checks the list again, either through a dialog or window built
 * afresh that reads the file back, or through the tree of a window that is already open. Every
 * window made by frame() is recorded so that the after-each hook can disconnect and dispose it.
 */
package garvoro.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.tablemodel.ConnectionsTableModel;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.ConnAttributeTable;
import garvoro.ui.table.ConnectionsTable;
import garvoro.utils.GarvoRoUtil;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;

class ConnectionsJDialogTest {

    private final List<MainJFrame> frames = new ArrayList<>();

    @BeforeEach
    void clean() {
        GarvoRoUtil.getUserFile("connections.properties").delete();
    }

    @AfterEach
    void dispose() throws Exception {
        for (MainJFrame frame : frames) {
            frame.getTreePanel().disconnectAll();
            frame.dispose();
        }
    }

    private MainJFrame frame() {
        MainJFrame frame = new MainJFrame();
        frames.add(frame);
        return frame;
    }

    /** fills the login dialog (alias, server, port, user, password) and presses OK */
    private static void login(LoginJDialog login, String alias, String server, String port) {
        // Fields are collected depth first, so this relies on the first five text fields being
        // alias, server, port, user and password in that order; the port is typed in as text.
        List<JTextField> fields = new ArrayList<>();
        collect(login.getContentPane(), fields);
        String[] values = { alias, server, port, "garvoro", "garvoro" };
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        // The buttons sit in the content pane's second component and are matched by their
        // localized label, so only OK is clicked.
        for (Component c : ((Container) login.getContentPane().getComponent(1)).getComponents()) {
            if (((JButton) c).getText().equals(UiUtils.localize("a.button.ok"))) {
                ((JButton) c).doClick();
            }
        }
    }

    private static void collect(Container root, List<JTextField> fields) {
        for (Component c : root.getComponents()) {
            if (c instanceof JTextField) {
                fields.add((JTextField) c);
            } else if (c instanceof Container) {
                collect((Container) c, fields);
            }
        }
    }

    private static List<String> aliases(ConnectionsTable table) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            res.add(table.getRow(i).getAlias());
        }
        return res;
    }

    private static List<String> treeAliases(MainJFrame frame) {
        List<String> res = new ArrayList<>();
        // Aliases shown directly under the tree root, in tree order.
        for (Object node : Collections.list(frame.getTreePanel().getTreeModel().getRoot().children())) {
            res.add(((DefaultMutableTreeNode) node).toString());
        }
        return res;
    }

    /** new, edit and move up change the saved list; a reload and the tree show it in that order */
    @Test
    void savedListAndOrderSurviveReload() throws Exception {
        MainJFrame frame = frame();
        ConnectionsJDialog dialog = new ConnectionsJDialog(frame);
        // These three logins append a, b and c to the list.
        login(new LoginJDialog(dialog, true), "a", "127.0.0.1", "3306");
        login(new LoginJDialog(dialog, true), "b", "127.0.0.2", "3307");
        login(new LoginJDialog(dialog, true), "c", "127.0.0.3", "3308");
        ConnectionsTable table = dialog.getConnectionsJTable();
        table.setRowSelectionInterval(0, 0);
        // Passing row 0 to the login dialog edits it in place: a becomes a2 with port 3310 and
        // keeps its first position.
        login(new LoginJDialog(table.getRow(0), dialog, true), "a2", "127.0.0.1", "3310");
        table.setRowSelectionInterval(2, 2);
        // With c, the third row, selected, moving it up gives a2, c, b, and the open window's tree
        // follows at once.
        dialog.moveUp();
        assertEquals(List.of("a2", "c", "b"), treeAliases(frame));

        // A dialog on a second window reads the file back, so the order and every edited field
        // must have been saved.
        ConnectionsTable reloaded = new ConnectionsJDialog(frame()).getConnectionsJTable();
        assertEquals(List.of("a2", "c", "b"), aliases(reloaded));
        assertEquals(3310, reloaded.getRow(0).getPort());
        assertEquals("127.0.0.3", reloaded.getRow(1).getServer());
        assertEquals(3307, reloaded.getRow(2).getPort());
        assertEquals(List.of("a2", "c", "b"), treeAliases(frames.get(1)));
        Path saved = GarvoRoUtil.getUserFile("connections.properties").getCanonicalFile().toPath();
        // Each entry of /proc/self/fd links to a file this process holds open, and none may
        // resolve to the saved file; the exists check skips an entry that vanished before it was
        // read.
        for (File fd : new File("/proc/self/fd").listFiles()) { // every save closed its file
            assertNotEquals(saved, fd.exists() ? Files.readSymbolicLink(fd.toPath()) : null);
        }
    }

    /** attributes saved in the attributes dialog go to the driver when the tree connects */
    @Test
    void attributeReachesDriver() throws Exception {
        MainJFrame frame = frame();
        ConnectionsJDialog dialog = new ConnectionsJDialog(frame);
        login(new LoginJDialog(dialog, true), "attr", "127.0.0.1", "3306");
        dialog.getConnectionsJTable().setRowSelectionInterval(0, 0);
        ConnAttributesJDialog attrs = new ConnAttributesJDialog(dialog, new ArrayList<>());
        attrs.addNewRow();
        ConnAttributeTable attrTable = attrs.getConnAttributeTable();
        attrTable.setValueAt("connectTimeout", 0, 0);
        // A non-numeric connectTimeout makes the connect fail with a message that names the
        // attribute, which shows the saved attribute was handed on.
        attrTable.setValueAt("abc", 0, 1);
        assertTrue(attrs.saveAttributes());
        DbTreeModel tree = frame.getTreePanel().getTreeModel();
        GarvoRoException ex = assertThrows(GarvoRoException.class, () -> tree.refreshConnection("attr", true, false, false));
        assertTrue(ex.getMessage().contains("connectTimeout"), ex.getMessage());

        attrTable.setValueAt("5000", 0, 1);
        assertTrue(attrs.saveAttributes());
        // With 5000 saved, the same connect succeeds, and a freshly loaded model reads 5000 back
        // from the file.
        tree.refreshConnection("attr", true, false, false);
        assertTrue(tree.isSomethingConnected());
        ConnectionObject saved = new ConnectionsTableModel().getRow(0);
        assertEquals("5000", saved.getAttributes().get(0).getValue());
    }

    /** a duplicate alias is logged at start and the tree stays empty */
    @Test
    void duplicateAliasIsReportedAndTreeNotBuilt() throws Exception {
        ConnectionsJDialog dialog = new ConnectionsJDialog(frame());
        login(new LoginJDialog(dialog, true), "dup", "127.0.0.1", "3306");
        login(new LoginJDialog(dialog, true), "other", "127.0.0.1", "3306");
        // The second dup is accepted and saved, this time with a different server.
        login(new LoginJDialog(dialog, true), "dup", "127.0.0.2", "3306");
        assertEquals(1, frames.get(0).getDbTree().getRowCount()); // the open tree shows its root alone

        MainJFrame restarted = frame();
        // A window started on the saved list reports the duplicate in its log and builds no
        // connection nodes at all.
        assertTrue(TestSupport.log(restarted).contains("Connection alias dup is not unique"), TestSupport.log(restarted));
        assertEquals(List.of(), treeAliases(restarted));
    }
}
