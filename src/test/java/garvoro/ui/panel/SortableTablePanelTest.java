/*
 * Drives the table data tab of a fresh main window per test through its toolbar, header, row
 * header and dialogs. database() fills table t with 450 rows whose grp cycles 0, 1, 2 and whose
 * first name is non-ASCII, and editing tests rebuild a five-row table e before opening it. Before
 * each test the settings and connections files are cleared and one connection saved, so open() can
 * connect the tree, expand the database and select the table node. Every action that starts a task
 * is followed by idle(), and modal dialogs are answered from a helper thread by withDialog.
 * Results are read from the visible table and checked against the server.
 */
package garvoro.ui.panel;

import static garvoro.TestSupport.button;
import static garvoro.TestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import garvoro.TestSupport;
import garvoro.cmd.sql.tablemodel.ConnectionsTableModel;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.TableDataTable;
import garvoro.ui.toolbar.SortableTablePanelToolbar;
import garvoro.utils.GarvoRoUtil;

import sk.ralrevik.sql.ConnectionObject;

/** The "table data" tab, driven through its toolbar, header and dialogs as the user does. */
@Timeout(60) // a modal dialog nobody answers fails the test instead of hanging the build
class SortableTablePanelTest {

    private static final String DB = "garvoro_test_tabledata";
    /**
     * Its UTF-8 bytes read as latin1 give a different string, which the encoding test relies on.
     */
    private static final String NAME = "Žluťoučký kůň";
    private static final String ALIAS = "t4tabledata";

    private static ConnectionObject co;
    private MainJFrame frame;

    @BeforeAll
    static void database() throws Exception {
        co = TestSupport.freshDatabase(DB);
        // i % 3 gives grp 1, 2, 0, 1, …; only row 1 gets NAME, so it is the first row in key
        // order.
        TestSupport.sql(co, "create table t (id int primary key, grp int, name varchar(40)) character set utf8mb4",
                "insert into t values " + IntStream.rangeClosed(1, 450)
                        .mapToObj(i -> "(" + i + "," + i % 3 + ",'" + (i == 1 ? NAME : "n" + i) + "')").collect(Collectors.joining(",")));
    }

    @AfterAll
    static void drop() throws Exception {
        TestSupport.sql(co, "drop database if exists " + DB);
        co.disconnect(true);
    }

    @BeforeEach
    void frame() throws Exception {
        // Deleted so the default settings apply, including the 200-row page the paging test
        // expects.
        GarvoRoUtil.getUserFile("settings.properties").delete();
        GarvoRoUtil.getUserFile("connections.properties").delete();
        new ConnectionsTableModel().addObj(TestSupport.connectionObject(ALIAS));
        frame = new MainJFrame();
    }

    @AfterEach
    void dispose() throws Exception {
        onEdt(() -> {
            frame.getTreePanel().disconnectAll();
            frame.dispose();
            return null;
        });
    }

    @Test
    void pagingStepsThroughPagesOfTheLimitFields() throws Exception {
        open("t");
        // 450 rows in pages of 200: 1-200, 201-400, then a short last page 401-450.
        assertEquals("1-200", range());
        click("next");
        assertEquals("201-400", range());
        click("next");
        assertEquals("401-450", range());
        click("previous");
        assertEquals("201-400", range());
        click("last");
        // "last" shows the final full page, 450-199 = 251 to 450, not the short page that "next"
        // reached.
        assertEquals("251-450", range());
        click("first");
        assertEquals("1-200", range());
        onEdt(() -> TestSupport.find(pane(), JCheckBox.class).doClick()); // untick the limit box
        click("refresh");
        // With the limit box unticked, refresh loads all 450 rows at once.
        assertEquals(450, table().getRowCount());
    }

    @Test
    void headerRightClickStepsAscDescNoneAndShiftAddsASecondColumn() throws Exception {
        open("t");
        // Right-clicks cycle one column through ascending, descending and unsorted.
        rightClickHeader("id", false);
        assertEquals(1, ids().get(0));
        rightClickHeader("id", false);
        assertEquals(450, ids().get(0));
        rightClickHeader("id", false);
        // The third click removes the ordering from the statement altogether, so rows come back in
        // key order with 1 first.
        assertFalse(pane().getSqlStatement().getSql().get(0).toLowerCase().contains("order by"));
        assertEquals(1, ids().get(0));

        rightClickHeader("grp", false);
        // Shift adds id as a second sort column after grp, and the second shift click turns it
        // descending.
        rightClickHeader("id", true);
        rightClickHeader("id", true); // grp ASC, id DESC
        // grp 0 holds the multiples of 3, so grp ASC, id DESC starts with 450, 447, 444.
        assertEquals(List.of(450, 447, 444), ids().subList(0, 3));
        assertTrue(table().showSortOrder());
    }

    @Test
    void chosenEncodingDecodesTheBytesAndUnderscoreGoesBack() throws Exception {
        open("t");
        assertEquals(NAME, nameOfFirstRow());
        JComboBox<?> encodings = TestSupport.find(pane(), JComboBox.class);
        // latin1 turns each UTF-8 byte into one character; the expected string is built by the
        // same byte conversion in Java.
        onEdt(() -> encodings.setSelectedItem("latin1"));
        idle();
        assertEquals(new String(NAME.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), nameOfFirstRow());
        onEdt(() -> encodings.setSelectedItem("_"));
        idle();
        assertEquals(NAME, nameOfFirstRow());
    }

    @Test
    void columnUntickedInColSetDialogGetsWidthZeroAndStaysHidden() throws Exception {
        // Keeping column settings is what lets the hidden column stay hidden after paging.
        frame.getApplicationSettings().setKeepColsSettings(true);
        open("t");
        withDialog(() -> button(pane(), "vsblCols").doClick(), d -> {
            // hdall hides every column and rvrt ticks them all again, so only the grp toggle is
            // left unticked when OK is pressed.
            button(d, "hdall").doClick();
            button(d, "rvrt").doClick(); // all ticked again
            button(d, "grp").doClick();
            button(d, "OK").doClick();
        });
        // A hidden column stays in the model with width 0, so getColumnIndex still finds it.
        assertEquals(0, width("grp"));
        assertTrue(width("name") > 0);
        // Paging reloads the data; the hidden width must survive that reload.
        click("next");
        assertEquals(0, width("grp"));
        assertEquals("201-400", range());
    }

    @Test
    void advancedSearchOnTwoConditionsShowsExactlyTheMatchingRows() throws Exception {
        open("t");
        rightClickHeader("id", false);
        rightClickHeader("id", false); // id DESC
        withDialog(() -> button(pane(), "advancedSearch").doClick(), d -> {
            // The condition row is the first combo's container; condition() expects the column
            // combo, operator combo and value field at indexes 1, 2 and 3.
            Component[] fields = TestSupport.find(d.getContentPane(), JComboBox.class).getParent().getComponents();
            condition(fields, "grp", "=", "2");
            button(d, "addCondition").doClick();
            condition(fields, "id", ">=", "100");
            button(d, "addCondition").doClick();
            // No name equals "no limit", so this condition keeps every row.
            condition(fields, "name", "<>", "no limit"); // "limit" inside a value is no limit clause
            button(d, "addCondition").doClick();
            button(d, "ok").doClick();
        });
        idle();
        // 550 - i maps 100..450 onto 450 down to 100, the id DESC order; keeping i % 3 == 2 leaves
        // 117 rows from 449 to 101, within one 200-row page.
        assertEquals(IntStream.rangeClosed(100, 450).map(i -> 550 - i).filter(i -> i % 3 == 2).boxed().collect(Collectors.toList()),
                ids());
    }

    @Test
    void insertedRowIsCommittedThroughAddUpdateTbTask() throws Exception {
        editTable();
        click("insert");
        // Insert adds an editable row and enables commit before any value is typed.
        assertTrue(button(pane(), "commit").isEnabled());
        type(0, "id", "10");
        type(0, "name", "ten");
        type(0, "d", "2024-05-06");
        type(0, "ts", "2024-05-06 07:08:09");
        click("commit");
        // The date and timestamp typed as text must arrive on the server unchanged.
        assertEquals("ten|2024-05-06|2024-05-06 07:08:09", TestSupport.value(co, "select concat_ws('|', name, d, ts) from e where id = 10"));
        // After commit the table reloads in key order, so the new id 10 comes last and commit is
        // disabled again.
        assertEquals(List.of(1, 2, 3, 4, 5, 10), ids());
        assertFalse(button(pane(), "commit").isEnabled());
    }

    @Test
    void twoRowsEditedInOneCommitAndNoRowSelectedIsRefused() throws Exception {
        editTable();
        click("update");
        onEdt(() -> button(pane(), "delete").doClick());
        // With no row selected, both update and delete are refused; splitting with limit -1 counts
        // occurrences, so 3 parts mean 2 messages.
        assertEquals(2, TestSupport.log(frame).split("Select row for action.", -1).length - 1);
        assertFalse(button(pane(), "commit").isEnabled());

        // Rows 1 and 2 (ids 2 and 3) are edited one after the other and saved by a single commit.
        selectRows(1);
        click("update");
        type(1, "name", "two");
        selectRows(2);
        click("update");
        type(2, "name", "three");
        type(2, "d", "2021-02-03");
        click("commit");
        assertEquals("1 name 1 2020-01-01,2 two 2020-01-02,3 three 2021-02-03,4 name 4 2020-01-04",
                TestSupport.value(co, "select group_concat(id, ' ', name, ' ', d order by id) from e where id < 5"));
        // The table shows the committed name after the reload.
        assertEquals("two", table().getValueAt(1, 1).toString());
    }

    @Test
    void deletedRowsAreGoneAndAnEditRolledBackKeepsTheOldValue() throws Exception {
        editTable();
        // Rows 0 and 4 are ids 1 and 5; the confirmation is answered OK through its JOptionPane.
        selectRows(0, 4);
        withDialog(() -> button(pane(), "delete").doClick(),
                d -> TestSupport.find(d.getContentPane(), JOptionPane.class).setValue(JOptionPane.OK_OPTION));
        idle();
        assertEquals("2,3,4", TestSupport.value(co, "select group_concat(id order by id) from e"));
        assertEquals(List.of(2, 3, 4), ids());

        selectRows(0);
        click("update");
        type(0, "name", "changed");
        // Cancel restores the cell's old value and nothing reaches the server.
        click("cancel");
        assertEquals("name 2", table().getValueAt(0, 1).toString());
        assertEquals("name 2", TestSupport.value(co, "select name from e where id = 2"));
        assertFalse(button(pane(), "commit").isEnabled());
    }

    // ---------------------------------------------------------------- helpers

    /** connects the tree, expands the database and selects the table's node, as the user does */
    private void open(String tb) throws Exception {
        // The tree loads asynchronously, so each step waits for the node the next step needs.
        onEdt(() -> frame.getTreePanel().getTreeController().connect((ConnectionNode) TestSupport.treeNode(frame, ALIAS)));
        TestSupport.await(() -> TestSupport.treeNode(frame, DB) != null);
        onEdt(() -> frame.getDbTree().expandPath(new TreePath(TestSupport.treeNode(frame, DB).getPath())));
        TestSupport.await(() -> TestSupport.treeNode(frame, tb) != null);
        onEdt(() -> frame.getDbTree().setSelectionPath(new TreePath(TestSupport.treeNode(frame, tb).getPath())));
        idle();
    }

    private void editTable() throws Exception {
        // Rebuilt for each editing test, so earlier edits and deletes cannot leak between tests.
        TestSupport.sql(co, "drop table if exists e",
                "create table e (id int primary key, name varchar(40), d date, ts timestamp null) character set utf8mb4",
                "insert into e values " + IntStream.rangeClosed(1, 5)
                        .mapToObj(i -> "(" + i + ",'name " + i + "','2020-01-0" + i + "','2020-01-0" + i + " 10:00:00')")
                        .collect(Collectors.joining(",")));
        open("e");
    }

    private SortableTablePanel pane() {
        return frame.getTablesViewPanel().getTabDataPane();
    }

    private TableDataTable table() {
        return pane().getContent();
    }

    private List<Integer> ids() {
        // Parses column 0 of every visible row as an integer id.
        return IntStream.range(0, table().getRowCount()).mapToObj(r -> Integer.valueOf(table().getValueAt(r, 0).toString()))
                .collect(Collectors.toList());
    }

    private String range() {
        // First and last id of what is shown; on an empty table get(0) throws.
        List<Integer> ids = ids();
        return ids.get(0) + "-" + ids.get(ids.size() - 1);
    }

    /** the width the column shows with */
    private int width(String column) {
        return table().getColumnModel().getColumn(table().getColumnIndex(column)).getWidth();
    }

    private String nameOfFirstRow() {
        return table().getValueAt(0, table().getColumnIndex("name")).toString();
    }

    /** clicks the data tab's toolbar button and waits for the task it starts */
    private void click(String command) throws Exception {
        TestSupport.click(TestSupport.find(pane(), SortableTablePanelToolbar.class), command);
        idle();
    }

    private void rightClickHeader(String column, boolean shift) throws Exception {
        onEdt(() -> {
            JTableHeader header = table().getTableHeader();
            Rectangle r = header.getHeaderRect(table().getColumnIndex(column));
            // A pressed event with button 3 and the popup flag, 5 px inside the column's header
            // rectangle; the shift mask is added only when asked.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK | (shift ? InputEvent.SHIFT_DOWN_MASK : 0), r.x + 5, 5, 1, true, MouseEvent.BUTTON3));
        });
        idle();
    }

    private void selectRows(int... rows) throws Exception {
        // Rows are selected through the row header list, not the table's own selection.
        onEdt(() -> pane().getRowHeader().setSelectedIndices(rows));
    }

    /** types the text into the cell's editor, as the user does */
    private void type(int row, String column, String text) throws Exception {
        onEdt(() -> {
            table().editCellAt(row, table().getColumnIndex(column));
            ((JTextField) table().getEditorComponent()).setText(text);
            // stopCellEditing returns false if the editor rejects the text, so a rejected value
            // fails here instead of at commit.
            assertTrue(table().getCellEditor().stopCellEditing());
        });
    }

    @SuppressWarnings("unchecked")
    private static void condition(Component[] fields, String column, String operator, String value) {
        ((JComboBox<String>) fields[1]).setSelectedItem(column);
        ((JComboBox<String>) fields[2]).setSelectedItem(operator);
        ((JTextField) fields[3]).setText(value);
    }

    /** waits until no task of the main window runs */
    private void idle() throws Exception {
        TestSupport.await(() -> TestSupport.idle(frame));
    }

    /** runs the action that opens a modal dialog and answers the dialog from a helper thread */
    private static void withDialog(Runnable action, Consumer<JDialog> answer) throws Exception {
        // The action runs on the EDT and returns only once the modal dialog closes, so the answer
        // has to come from another thread.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread helper = new Thread(() -> {
            try {
                TestSupport.await(() -> dialog() != null);
                // The modal dialog keeps pumping EDT events, so answering it with onEdt does not
                // deadlock.
                onEdt(() -> answer.accept(dialog()));
            } catch (Throwable t) {
                failure.set(t);
                // On failure the dialog is disposed so the blocked action returns and the failure
                // can be rethrown after join.
                SwingUtilities.invokeLater(() -> { if (dialog() != null) dialog().dispose(); });
            }
        });
        helper.start();
        onEdt(action);
        helper.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    private static JDialog dialog() {
        // Returns the first showing JDialog of any window, or null if none is shown.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }
}
