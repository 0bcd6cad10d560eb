/*
 * Saves a query result from the SQL query tab to a delimited file, using the defaults of the save
 * dialog's accessory panel. One test first checks that saving an empty tab only logs a message. It
 * then fills a 30-row table, runs a query into the tab with TablePanelQueryTask, writes the file
 * and reads it back. Each test gets its own frame, which is disposed afterwards, and the database
 * is dropped after all tests through a new connection, because the test disconnects its own.
 */
package garvoro.ui.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import garvoro.TestSupport;
import garvoro.ui.dialog.AccessoryForFileChooser;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.SQLMeta;
import garvoro.ui.task.TablePanelBaseTask.Tab;
import garvoro.ui.task.TablePanelQueryTask;
import garvoro.utils.GarvoRoUtil;

import sk.ralrevik.sql.ConnectionObject;

class SaveResultsTest {

    private static final String DB = "garvoro_test_save";

    private MainJFrame frame;

    @AfterEach
    void dispose() {
        frame.dispose();
    }

    @AfterAll
    static void drop() throws Exception {
        ConnectionObject co = TestSupport.connectionObject("drop");
        co.connect();
        TestSupport.sql(co, "drop database if exists " + DB);
        co.disconnect(true);
    }

    /** an empty tab says so; a query result saved with the chooser's ; " and column names gives rows+1 lines */
    @Test
    void queryResultSavedAsDelimitedFile() throws Exception {
        // Deleted so the new frame starts with no saved connections.
        GarvoRoUtil.getUserFile("connections.properties").delete();
        frame = new MainJFrame();
        TablesViewPanel view = frame.getTablesViewPanel();
        // Nothing has been queried yet, so the SQL tab holds no rows.
        view.saveResultsFromQueryPane();
        assertTrue(TestSupport.log(frame).contains("Table does not contain any data to save."));

        ConnectionObject co = TestSupport.freshDatabase(DB);
        TestSupport.sql(co, "create table t (id int primary key, name varchar(20))", "insert into t values "
                + IntStream.rangeClosed(1, 30).mapToObj(i -> "(" + i + ", 'name " + i + "')").collect(Collectors.joining(",")));
        // The query names t without a database, so the connection is pointed at DB first.
        co.setLastSelectedDb(DB);
        // The map sends the query's result to the view's SQL tab; TestSupport.run returns once the
        // task has finished.
        TestSupport.run(new TablePanelQueryTask(frame, Map.of(Tab.SQL_QUERY, view.getTabFromSqlPane()), co, false,
                List.of(new SQLMeta("select id, name from t order by id"))));
        // The rows already sit in the tab's table, so the file can be written after disconnecting.
        co.disconnect(true);

        File file = new File("target/home/result.csv");
        AccessoryForFileChooser accessory = new AccessoryForFileChooser(); // defaults: ; " column names
        view.getTabFromSqlPane().writeTableContentDelimToFile(file, accessory.getSelectedDelimForFields(),
                accessory.getSelectedDelimForStringFields(), accessory.withColumnNames(), accessory.getSelectedEncoding());
        // Read back with the encoding the file was written in.
        List<String> lines = Files.readAllLines(file.toPath(), Charset.forName(accessory.getSelectedEncoding()));
        // 31 lines = one header line plus 30 rows.
        assertEquals(31, lines.size());
        assertTrue(lines.get(0).startsWith("id;name"), lines.get(0));
        // Numbers are written bare and strings wrapped in the string delimiter ", with ; between
        // fields.
        assertEquals("1;\"name 1\"", lines.get(1));
        assertEquals("30;\"name 30\"", lines.get(30));
    }
}
