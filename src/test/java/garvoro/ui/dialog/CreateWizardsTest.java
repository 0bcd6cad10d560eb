/*
 * Runs the create-database and create-table wizards on one main window, which setUp connects to
 * the test server through its tree. Results are checked against the server's SHOW CREATE output
 * and against the tree. DB is emptied and NEW_DB dropped beforehand so both wizards start from a
 * known state, and tearDown drops both. Input goes in by position among each wizard's text fields
 * and by clicking buttons found by their action command, all on the event dispatch thread.
 */
package garvoro.ui.dialog;

import static garvoro.TestSupport.await;
import static garvoro.TestSupport.click;
import static garvoro.TestSupport.find;
import static garvoro.TestSupport.idle;
import static garvoro.TestSupport.log;
import static garvoro.TestSupport.onEdt;
import static garvoro.TestSupport.treeNode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.tablemodel.ConnectionsTableModel;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.ConstraintItemPanel;
import garvoro.ui.table.ColumnTable;
import garvoro.ui.textarea.LogView;
import garvoro.utils.GarvoRoUtil;
import garvoro.utils.UiUtils;

import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommand;

/** Create-database and create-table wizards on a main window connected to the test server. */
class CreateWizardsTest {
    private static final String DB = "garvoro_test_wizard";
    private static final String NEW_DB = "garvoro_test_wizard_new";
    private static final String ALIAS = "t4wizard";
    private static ConnectionObject co;
    private static MainJFrame frame;

    @BeforeAll
    static void openConnectedWindow() throws Exception {
        co = TestSupport.freshDatabase(DB);
        // An existing NEW_DB would make the create-database wizard fail, so it is dropped first.
        TestSupport.sql(co, "drop database if exists `" + NEW_DB + "`");
        GarvoRoUtil.getUserFile("connections.properties").delete();
        ConnectionsTableModel connections = new ConnectionsTableModel();
        // Adding directly to the values and calling save writes the file the window reads at
        // start, holding just this alias.
        connections.getValues().add(TestSupport.connectionObject(ALIAS));
        connections.save();
        frame = onEdt(MainJFrame::new);
        DefaultMutableTreeNode connNode = treeNode(frame, ALIAS);
        // connect runs on the event dispatch thread; the DB node appearing in the tree marks the
        // end of the background load.
        SwingUtilities.invokeAndWait(() -> frame.getTreePanel().getTreeController().connect((ConnectionNode) connNode));
        await(() -> treeNode(frame, DB) != null);
    }

    @AfterAll
    static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        TestSupport.sql(co, "drop database if exists `" + DB + "`", "drop database if exists `" + NEW_DB + "`");
        co.disconnect(true);
    }

    @Test
    void createDbWizardCreatesDatabaseWithCharset() throws Exception {
        CreateDbWzrd wizard = onEdt(() -> new CreateDbWzrd(frame, ALIAS, frame.getTreePanel().getTreeController()));
        List<JTextField> fields = textFields(wizard.getContentPane(), new ArrayList<>());
        // With the name field still empty, run stops at validation: the status line shows the
        // message and the main window's log repeats it.
        click(wizard, "run");
        String mandatory = "Fill mandatory field: " + UiUtils.localize("createDbWz.dbname") + ".";
        assertEquals(mandatory, status(wizard));
        assertTrue(log(frame).contains(mandatory));

        SwingUtilities.invokeAndWait(() -> {
            // Fields 1 to 3 are the database name, character set and collation, taken by their
            // position in the wizard.
            fields.get(1).setText(NEW_DB);
            fields.get(2).setText("utf8mb4");
            fields.get(3).setText("utf8mb4_bin");
        });
        click(wizard, "run");
        assertEquals("Database " + NEW_DB + " was successfully created.", status(wizard));
        // The wizard's own log shows the generated clause, and the server's SHOW CREATE confirms
        // that both were applied.
        assertTrue(find(wizard.getContentPane(), LogView.class).getText().contains("CHARACTER SET utf8mb4 COLLATE utf8mb4_bin"));
        String create = showCreate("show create database `" + NEW_DB + "`");
        assertTrue(create.contains("CHARACTER SET utf8mb4 COLLATE utf8mb4_bin"), create);
        await(() -> treeNode(frame, NEW_DB) != null);
        SwingUtilities.invokeAndWait(() -> wizard.dispose());
    }

    @Test
    void createTableWizardCreatesColumnsAndConstraint() throws Exception {
        // Selecting DB, then waiting until it is current and no task is running, gives the table
        // wizard its target database.
        SwingUtilities.invokeAndWait(() -> frame.getDbTree().setSelectedDb(ALIAS, DB));
        await(() -> DB.equals(frame.getTreePanel().getCurrentDbName()) && idle(frame));
        CreateTableWzrd wizard = onEdt(() -> new CreateTableWzrd(frame));
        ColumnTable columns = find(wizard.getContentPane(), ColumnTable.class);
        // Nine values per row, set cell by cell. The true in column 5 of id and name gives PRIMARY
        // KEY (id, name), none in column 4 gives name's default, UNSIGNED in column 6 gives the
        // unsigned id, and 10 and 2 in columns 2 and 3 give decimal(10,2).
        Object[][] rows = {
            { "id", "INT", "", null, "", true, "UNSIGNED", false, "" },
            { "name", "VARCHAR", "40", null, "none", true, "_", true, "" },
            { "price", "DECIMAL", "10", 2, "", false, "_", false, "" },
            { "created", "DATETIME", "", null, "", false, "_", false, "" } };
        SwingUtilities.invokeAndWait(() -> {
            textFields(wizard.getContentPane(), new ArrayList<>()).get(1).setText("t9");
        });
        // The table starts with one row, so three clicks on add give the four rows filled below.
        for (int i = 1; i < rows.length; i++) {
            click(wizard, "add");
        }
        SwingUtilities.invokeAndWait(() -> {
            // An edit left open is stopped first, so the editor cannot later write its value over
            // the cells set next.
            if (columns.isEditing()) {
                columns.getCellEditor().stopCellEditing();
            }
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length; c++) {
                    columns.setValueAt(rows[r][c], r, c);
                }
            }
        });
        // This button's action command is its localized label.
        click(wizard, UiUtils.localize("createTbWz.addConstraint"));
        SwingUtilities.invokeAndWait(() -> {
            ConstraintItemPanel constraint = find(wizard.getContentPane(), ConstraintItemPanel.class);
            find(constraint, JComboBox.class).setSelectedItem("UNIQUE");
            // Indices 1 and 2 pick name and price from the column list, which the UNIQUE KEY on
            // (name, price) confirms below.
            find(constraint, JList.class).setSelectedIndices(new int[] { 1, 2 });
        });
        click(wizard, "run");
        assertEquals("Table t9 was successfully created.", status(wizard));
        String create = showCreate("show create table `" + DB + "`.t9").replace("\n", " ");
        // The int display width is matched by any digits, and below \w+ accepts whatever key name
        // the server generates.
        assertTrue(create.matches(".*`id` int\\(\\d+\\) unsigned NOT NULL.*"), create);
        assertTrue(create.contains("`name` varchar(40) NOT NULL DEFAULT 'none'"), create);
        assertTrue(create.contains("`price` decimal(10,2) DEFAULT NULL"), create);
        assertTrue(create.contains("`created` datetime DEFAULT NULL"), create);
        assertTrue(create.contains("PRIMARY KEY (`id`,`name`)"), create);
        assertTrue(create.matches(".*UNIQUE KEY `\\w+` \\(`name`,`price`\\).*"), create);
        await(() -> treeNode(frame, "t9") != null);
        SwingUtilities.invokeAndWait(() -> wizard.dispose());
    }

    // --- helpers -----------------------------------------------------------------------------------------------------

    private static String showCreate(String sql) throws Exception {
        // Column 1 of a SHOW CREATE row holds the statement; column 0 holds the object's name.
        return String.valueOf(new SQLCommand(sql, co).execute().getRows().get(0).get(1));
    }

    private static List<JTextField> textFields(Container root, List<JTextField> found) {
        for (Component c : root.getComponents()) {
            if (c instanceof JTextField) {
                found.add((JTextField) c);
            } else if (c instanceof Container) {
                textFields((Container) c, found);
            }
        }
        return found;
    }

    /** The wizard's status line. */
    private static String status(AbstractJDialog dialog) {
        // The status text is the label placed in the SOUTH region of the content pane.
        return ((JLabel) ((BorderLayout) dialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH))
                .getText();
    }


}
