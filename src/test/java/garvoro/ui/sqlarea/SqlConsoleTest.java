/*
 * Drives the SQL console of one shared main window, connected to a fresh database with an items
 * table of two rows selected in the tree. Tests type into the console with synthesized key events
 * on the EDT, click toolbar buttons and answer modal dialogs from a daemon thread started before
 * the action that opens them. Results are read from the SQL query tab's table, the window's log
 * and the server. The window, console and toolbar are static, so each test resets the text with
 * setText; the destructive statements must be aborted because later tests still count the two rows
 * of items.
 */
package garvoro.ui.sqlarea;

import static garvoro.TestSupport.await;
import static garvoro.TestSupport.click;
import static garvoro.TestSupport.find;
import static garvoro.TestSupport.idle;
import static garvoro.TestSupport.log;
import static garvoro.TestSupport.onEdt;
import static garvoro.TestSupport.treeNode;
import static garvoro.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.tablemodel.ConnectionsTableModel;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dialog.AddSqlmarksDialog;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.toolbar.SqlConsoleToolbar;
import garvoro.utils.GarvoRoUtil;

import sk.ralrevik.sql.ConnectionObject;

/** SQL console in a main window connected to the test server, database selected in the tree. */
class SqlConsoleTest {
    private static final String DB = "garvoro_test_sqlconsole";
    private static final String ALIAS = "t4console";
    private static ConnectionObject co;
    private static MainJFrame frame;
    private static SqlJTextArea area;
    private static SqlConsoleToolbar bar;

    @BeforeAll
    static void openConnectedWindow() throws Exception {
        co = TestSupport.freshDatabase(DB);
        TestSupport.sql(co, "create table items (id int primary key, name varchar(20))",
                "insert into items values (1, 'one'), (2, 'two')");
        GarvoRoUtil.getUserFile("connections.properties").delete();
        ConnectionsTableModel connections = new ConnectionsTableModel();
        // The connection is saved to the connections file before the frame is built.
        connections.getValues().add(TestSupport.connectionObject(ALIAS));
        connections.save();
        frame = onEdt(MainJFrame::new);
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        area = frame.getSqlConsolePanel().getSqlTextArea();
        bar = frame.getSqlConsolePanel().getSqlConsoleToolbar();
        DefaultMutableTreeNode connNode = treeNode(frame, ALIAS);
        SwingUtilities.invokeAndWait(() -> frame.getTreePanel().getTreeController().connect((ConnectionNode) connNode));
        await(() -> treeNode(frame, DB) != null);
        // Makes DB the selected database; the setup ends only when its tables are listed and no
        // task runs.
        SwingUtilities.invokeAndWait(() -> frame.getDbTree().setSelectedDb(ALIAS, DB));
        await(() -> treeNode(frame, "items") != null && idle(frame));
    }

    @AfterAll
    static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        TestSupport.sql(co, "drop database if exists `" + DB + "`");
        co.disconnect(true);
    }

    @Test
    void scriptRunsInOrderAndFillsSqlQueryTab() throws Exception {
        // The semicolon inside 'a;b' must not split the script; the final select shows the three
        // rows in insert order.
        setText("create table t7 (id int primary key, name varchar(20));\n"
                + "insert into t7 values (1, 'a;b');\ninsert into t7 values (2, 'c');\ninsert into t7 values (3, 'd');\n"
                + "select name from t7 order by id");
        SwingUtilities.invokeAndWait(() -> area.selectAll());
        // With the whole text selected, ctrl+Enter runs all five statements.
        press(area, "control ENTER");
        await(() -> sqlTab().getRowCount() == 3 && "a;b".equals(cell(0)) && "d".equals(cell(2)));
        assertEquals("3", value(co, "select count(*) from t7"));
        // Creating t7 adds it to the tree.
        await(() -> treeNode(frame, "t7") != null);
        assertTrue(log(frame).contains("Affected rows: 1"));
    }

    @Test
    void parameterWhereQuestionAndServerError() throws Exception {
        setText("select name from items where id=[id]");
        // [id] asks for a value; the answering thread is started before the key press that opens
        // the question.
        answer(d -> {
            JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
            pane.setInputValue("2");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        press(area, "control ENTER");
        await(() -> sqlTab().getRowCount() == 1 && "two".equals(cell(0)));

        // A missing closing bracket is logged as a syntax error and no question is asked.
        setText("select name from items where id=[id");
        press(area, "control ENTER");
        await(() -> log(frame).contains("Parameter syntax error."));

        setText("delete from items");
        // Answering No to the question about this delete aborts it; the count shows both rows
        // kept.
        answer(d -> find(d.getContentPane(), JOptionPane.class).setValue(JOptionPane.NO_OPTION));
        press(area, "control ENTER");
        await(() -> log(frame).contains("User abort."));
        assertEquals("2", value(co, "select count(*) from items"));
        setText("truncate table items");
        answer(d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING))); // closed, not answered
        press(area, "control ENTER");
        // Closing the question window aborts too: 3 parts mean 2 "User abort." messages in the
        // log.
        await(() -> log(frame).split("User abort.", -1).length == 3);
        assertEquals("2", value(co, "select count(*) from items"));

        setText("select * from no_such_table");
        press(area, "control ENTER");
        // A server error is logged and the console still runs the next statement.
        await(() -> log(frame).contains("no_such_table' doesn't exist"));
        setText("select 'still works'");
        press(area, "control ENTER");
        await(() -> "still works".equals(cell(0)));
    }

    @Test
    void sqlMarkSavedIsListedAndRunWhenPicked() throws Exception {
        // Starting without a marks file makes m7 the only mark; with execute-mark on, picking a
        // mark runs it.
        GarvoRoUtil.getUserFile(SqlConsoleToolbar.SQLMARKS_FILE).delete();
        frame.getApplicationSettings().setExecuteMark(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                AddSqlmarksDialog dialog = new AddSqlmarksDialog(frame, "select 'marked'");
                find(dialog.getContentPane(), JTextField.class).setText("m7");
                // The default button stores the name with the text in the marks file.
                dialog.getRootPane().getDefaultButton().doClick();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("select 'marked'", GarvoRoUtil.loadUserProperties(SqlConsoleToolbar.SQLMARKS_FILE).getProperty("m7"));
        JComboBox<?> marks = find(bar, JComboBox.class);
        // Index 0 is not a mark, so the first mark sits at index 1.
        assertEquals("m7", marks.getItemAt(1));
        SwingUtilities.invokeAndWait(() -> marks.setSelectedIndex(1));
        await(() -> "marked".equals(cell(0)));
        // The picked mark is appended to the console text before it runs.
        assertTrue(area.getText().endsWith("select 'marked'"));
    }

    @Test
    void withoutSelectionConsoleAndInsertHelpersReport() throws Exception {
        // A second window that never connects, so the console and both insert helpers have nothing
        // selected.
        MainJFrame bare = onEdt(MainJFrame::new);
        try {
            SqlJTextArea bareArea = bare.getSqlConsolePanel().getSqlTextArea();
            SwingUtilities.invokeAndWait(() -> {
                bare.setVisible(true);
                bareArea.setText("select 1");
            });
            press(bareArea, "control ENTER");
            press(bareArea, bare.getKBSProperties().getProperty("insDbNm"));
            press(bareArea, bare.getKBSProperties().getProperty("insTbNm"));
            await(() -> log(bare).contains("Connection does not exists.") && log(bare).contains("No database selected.")
                    && log(bare).contains("No database/table selected."));
            // None of the refused helpers changed the text.
            assertEquals("select 1", bareArea.getText());
        } finally {
            SwingUtilities.invokeAndWait(() -> bare.dispose());
        }
    }

    @Test
    void insertHelpersInsertTheirTexts() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.getDbTree().setSelectedTb(ALIAS, DB, "items"));
        // The column names loaded for items are what inSlCl inserts.
        await(() -> idle(frame) && List.of("id", "name").equals(frame.getColNamesOfCurrentTable()));
        // Keys and expected texts pair up by index.
        String[] keys = { "insDbNm", "insTbNm", "insSlAll", "insSlQr", "inSlCl" };
        String[] texts = { DB, DB + ".items", "select * from ", "select * from " + DB + ".items where 1=1",
            "SELECT `id`, `name` from `items`" };
        for (int i = 0; i < keys.length; i++) {
            // Cleared each time, so the text equals exactly what one helper inserted.
            setText("");
            press(area, frame.getKBSProperties().getProperty(keys[i]));
            assertEquals(texts[i], area.getText(), keys[i]);
        }
    }

    @Test
    void suggestionWindowCompletesOnEnterAndLeavesCtrlEnterAndUnmatchedWords() throws Exception {
        setText("x = sel");
        // ctrl+Space opens the suggestions for "sel"; Enter completes to "select " with a trailing
        // space and closes the window.
        press(area, "control SPACE");
        await(() -> suggestionWindow() != null);
        press(area, "ENTER");
        assertEquals("x = select ", area.getText());
        assertEquals(null, suggestionWindow());

        setText("select * from us");
        for (char c : "ers".toCharArray()) {
            type(c); // the window opened for "use" closes at "user"
        }
        // With no suggestion window left open, Enter inserts a newline.
        press(area, "ENTER");
        assertEquals("select * from users\n", area.getText());

        setText("show tables");
        press(area, "control SPACE");
        await(() -> suggestionWindow() != null);
        // ctrl+Enter with suggestions open runs the statement instead of completing, leaves the
        // text and closes the window.
        press(area, "control ENTER");
        await(() -> "items".equals(cell(0)));
        assertEquals("show tables", area.getText());
        assertEquals(null, suggestionWindow());
    }

    @Test
    void searchStepsThroughAndHighlightsAll() throws Exception {
        setText("abc x abc y abc");
        JTextField search = find(bar, JTextField.class);
        // Clears any earlier search before the new one.
        click(bar, "remove");
        SwingUtilities.invokeAndWait(() -> search.setText("abc")); // typing highlights the first match
        // "abc" starts at offsets 0, 6 and 12.
        for (int start : new int[] { 0, 6, 12 }) {
            assertEquals(start, area.getHighlighter().getHighlights()[0].getStartOffset());
            // postActionEvent fires the field's action, as pressing Enter in it does.
            SwingUtilities.invokeAndWait(search::postActionEvent); // Enter steps as Next does
        }
        click(bar, "hAll");
        assertEquals(3, area.getHighlighter().getHighlights().length);
        assertTrue(log(frame).contains("Found: 3 ['abc']"));
        // F3 steps 0, 6, 12, then finds no further match, logs so and starts over at 0; each step
        // leaves one highlight.
        for (int start : new int[] { 0, 6, 12, 0 }) {
            press(area, "F3");
            Highlighter.Highlight[] hs = area.getHighlighter().getHighlights();
            assertEquals(1, hs.length);
            assertEquals(start, hs[0].getStartOffset());
        }
        assertTrue(log(frame).contains("No matches.. ['abc'] Searching from beginning."));
        // F3 moves to 6, and back returns to 0.
        press(area, "F3");
        click(bar, "back");
        assertEquals(0, area.getHighlighter().getHighlights()[0].getStartOffset());
        click(bar, "remove");
        assertEquals(0, area.getHighlighter().getHighlights().length);
        assertEquals("", search.getText());
    }

    @Test
    void consoleSavedToFileAndLoadedBack() throws Exception {
        String text = "select 1;\nselect 'two' from dual\n";
        File file = new File(System.getProperty("java.io.tmpdir"), "garvoro_test_sqlconsole.sql");
        // Deleted before and after, so each run starts without the file.
        file.delete();
        setText(text);
        // The daemon thread is started before the click that opens the file chooser.
        answer(d -> approve(d, file));
        click(bar, "save");
        assertEquals(text, Files.readString(file.toPath()));
        assertTrue(log(frame).contains("Data saved to file: " + file.getPath()));
        click(bar, "clear");
        assertEquals("", area.getText());
        answer(d -> approve(d, file));
        click(bar, "load");
        // Compared after strip, so trailing whitespace around the loaded text does not matter.
        assertEquals(text.strip(), area.getText().strip());
        file.delete();
    }

    // --- helpers -----------------------------------------------------------------------------------------------------

    private static void approve(JDialog dialog, File file) {
        // Selecting the file and approving it acts as the chooser's confirm button.
        JFileChooser fc = find(dialog.getContentPane(), JFileChooser.class);
        fc.setSelectedFile(file);
        fc.approveSelection();
    }

    private static void setText(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            area.setText(text);
            // Caret at the end, so completions and insert helpers act at the end of the text.
            area.setCaretPosition(text.length());
        });
    }

    /** Types the key stroke (KeyStroke string) into the component. */
    private static void press(JComponent c, String keyStroke) throws Exception {
        KeyStroke ks = KeyStroke.getKeyStroke(keyStroke);
        // Only KEY_PRESSED with CHAR_UNDEFINED is sent, so key bindings fire but no character is
        // typed; an unparsable stroke string gives a null KeyStroke and fails here.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), ks.getModifiers(), ks.getKeyCode(), KeyEvent.CHAR_UNDEFINED)));
    }

    /** Types the char into the console, as the keyboard does. */
    private static void type(char c) throws Exception {
        SwingUtilities.invokeAndWait(() -> area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
        // Lets the events the typed character queued finish before the next one.
        TestSupport.flushEdt();
    }

    /** Answers the next modal dialog from a helper thread: the action gets the dialog on the EDT. */
    private static void answer(Consumer<JDialog> action) {
        Thread t = new Thread(() -> {
            // Polls every 50 ms up to 600 times, so about 30 s; if no dialog shows, the thread
            // ends and nothing is reported.
            for (int i = 0; i < 600; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        // Answers the first showing JDialog on the EDT, which the modal dialog
                        // keeps serving.
                        SwingUtilities.invokeLater(() -> action.accept((JDialog) w));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon, so a dialog that never appears cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }


    private static JTable sqlTab() {
        return frame.getTablesViewPanel().getTabFromSqlPane().getContent();
    }

    private static String cell(int row) {
        JTable t = sqlTab();
        // null while the row is missing, so await conditions can poll before results arrive; a
        // null cell reads as "null".
        return t.getRowCount() > row ? String.valueOf(t.getValueAt(row, 0)) : null;
    }


    private static ACSuggestionWindow suggestionWindow() {
        // Only visible suggestion windows owned by the shared frame count.
        for (Window w : frame.getOwnedWindows()) {
            if (w instanceof ACSuggestionWindow && w.isVisible()) {
                return (ACSuggestionWindow) w;
            }
        }
        return null;
    }
}
