/*
 * Integration tests that dump the source database or one of its tables to files in the JUnit temp
 * folder and import those files into a second database, both on a live server. setUp builds the
 * source database with three tables and an empty target database, saves a single connection and
 * opens a connected main window. dump() and importDump() block on their command through
 * TestSupport.run, while the failure tests start commands on the window's task panel and wait
 * until it is idle. Results are checked against the server with CHECKSUM TABLE and counts, and
 * against the window's log text. The frame, the tree's connection node and the admin connection
 * are static and shared by every test.
 */
package garvoro.ui.frame.action;

import static garvoro.TestSupport.children;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import garvoro.TestSupport;
import garvoro.cmd.sql.dom.ExportDumpAttrObj;
import garvoro.cmd.sql.dom.ImportDumpAttrObj;
import garvoro.cmd.sql.tablemodel.ConnectionsTableModel;
import garvoro.ui.dbtree.DbTreeController;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.GarvoRoUtil;

import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommand;

/** Dump a database or a table and import the dump, started as the tree's popup menu starts them. */
class DumpCommandTest {
    private static final String SRC = "garvoro_test_dump_src";
    private static final String DST = "garvoro_test_dump_dst";
    /**
     * The tree lists the target's tables in this order, and the import test compares them with
     * List.equals, so the order matters here.
     */
    private static final String[] TABLES = { "big", "empty_tb", "small" };
    /**
     * Static, so one folder serves all tests; each test writes under its own file name (the source
     * name, small, failing, folder, missing).
     */
    @TempDir
    static Path dir;
    private static ConnectionObject admin;
    private static MainJFrame frame;
    private static ConnectionNode connNode;

    @BeforeAll
    static void setUp() throws Exception {
        // admin runs every setup and verification statement and is the connection closed in
        // tearDown.
        admin = TestSupport.freshDatabase(SRC);
        // a broken dump leaves its import's tables locked: fail instead of waiting for the lock
        TestSupport.sql(admin, "set session lock_wait_timeout = 5", "drop database if exists " + DST,
                "create table big (id int primary key, name varchar(60), note varchar(20), born date, amount decimal(12,2))",
                "insert into big select seq, concat('it''s a \\\\ \"q\" ', seq), if(seq % 7 = 0, null, concat('n', seq)),"
                        + " '2000-01-01' + interval seq day, seq * 1.25 - 3000 from seq_1_to_12000",
                "create table small (id int primary key, at datetime, price decimal(8,3), txt text, flag tinyint)",
                "insert into small values (1, '2024-02-29 13:45:07', -0.125, 'x''y\\\\z', 5), (2, null, null, null, null)",
                "create table empty_tb (id int)", "create database " + DST);
        // With the saved connections gone, the single connection added next is the root's only
        // child, which getChildAt(0) relies on.
        GarvoRoUtil.getUserFile("connections.properties").delete();
        new ConnectionsTableModel().addObj(TestSupport.connectionObject("garvoro_test_dump"));
        // Built with invokeAndWait, so frame is assigned before the next line reads it.
        SwingUtilities.invokeAndWait(() -> frame = new MainJFrame());
        connNode = (ConnectionNode) frame.getTreePanel().getTreeModel().getRoot().getChildAt(0);
        SwingUtilities.invokeAndWait(() -> controller().connect(connNode));
        // The target database was created before connecting, so its node showing up means the tree
        // has loaded the database list.
        TestSupport.await(() -> dbNode(DST) != null);
    }

    @AfterAll
    static void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Runnable cannot throw checked exceptions, so a disconnect failure is rethrown
                // unchecked and fails the teardown.
                frame.getTreePanel().disconnectAll();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            frame.dispose();
        });
        // Dropped only after the window has closed its connections.
        TestSupport.sql(admin, "drop database " + SRC, "drop database " + DST);
        admin.disconnect(true);
    }

    private static DbTreeController controller() {
        return frame.getTreePanel().getTreeController();
    }

    /**
     * Linear search by the node's text; null until the tree has loaded that database, which await
     * conditions poll for.
     */
    private static DatabaseNode dbNode(String db) {
        for (int i = 0; i < connNode.getChildCount(); i++) {
            if (connNode.getChildAt(i).toString().equals(db)) {
                return (DatabaseNode) connNode.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the checksum column (index 1) of the single result row as text, so two tables with
     * equal checksums compare equal.
     */
    private static Object checksum(String db, String tb) throws Exception {
        return new SQLCommand("checksum table `" + db + "`.`" + tb + "`", admin).execute().getRows().get(0).get(1)
                .toString();
    }

    /**
     * A null table dumps the whole source database into a file named after it; otherwise the file
     * is named after the table. With "Gzip" compression the data lands in the path plus ".gz", as
     * the gzip test checks.
     */
    private static File dump(String tb, boolean drop, String compress) throws Exception {
        File file = dir.resolve((tb == null ? SRC : tb) + ".sql").toFile();
        TestSupport.run(new DumpCommand(dbNode(SRC).getConnectionObj(),
                new ExportDumpAttrObj(tb, drop, false, null, compress), SRC, file.getPath(), frame));
        return file;
    }

    /**
     * Runs synchronously against the target's node and connection, so callers can query the target
     * right after it returns.
     */
    private static void importDump(File file) throws Exception {
        DatabaseNode dst = dbNode(DST);
        TestSupport.run(new ImportDumpCommand(dst.getConnectionObj(), new ImportDumpAttrObj(file), frame,
                controller(), dst));
    }

    /** the newest connection id the server shows */
    private static long lastConnectionId() {
        try {
            // Wrapped unchecked so it can be polled from an await condition.
            return Long.parseLong(TestSupport.value(admin, "select max(id) from information_schema.processlist").toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void dumpWithDropImportsSameRowsIntoNewDatabase() throws Exception {
        // Connection ids only grow, so if the dump and imports open ids 42 and up after a baseline
        // of 41, max(id) falls back to 41 or less only once all of them are closed.
        long last = lastConnectionId();
        File file = dump(null, true, "None");
        String text = Files.readString(file.toPath());
        assertTrue(text.startsWith("/**") && text.contains("drop table if exists `big`;"), text);
        assertTrue(TestSupport.log(frame).contains("Dump created : " + file.getPath()));

        importDump(file);
        TestSupport.await(() -> children(dbNode(DST)).equals(List.of(TABLES)));
        // a second import over changed rows replaces the tables (drop table if exists)
        TestSupport.sql(admin, "delete from " + DST + ".big where id = 7", "update " + DST + ".small set txt = 'z'");
        // Row 7 and the changed txt would survive a plain re-insert; the checksums below match
        // only because the second import dropped and recreated the tables.
        importDump(file);
        assertEquals(String.valueOf(12000), TestSupport.value(admin, "select count(*) from " + DST + ".big"));
        for (String tb : TABLES) {
            assertEquals(checksum(SRC, tb), checksum(DST, tb), tb);
        }
        TestSupport.await(() -> lastConnectionId() <= last); // the dump and the imports closed their connections
    }

    @Test
    void failedDumpIsLoggedAndNotReportedCreated() throws Exception {
        // A directory named like the dump file makes the write fail with "Is a directory"; a
        // nonexistent source database makes the server answer "Unknown database".
        File folder = Files.createDirectory(dir.resolve("folder.sql")).toFile();
        File missing = dir.resolve("missing.sql").toFile();
        ConnectionObject co = dbNode(SRC).getConnectionObj();
        SwingUtilities.invokeAndWait(() -> {
            // Started on the task panel rather than through TestSupport.run, so both errors reach
            // the window's log instead of being thrown.
            frame.addTaskPanelAndStart(new DumpCommand(co, new ExportDumpAttrObj(null, false, false, null, "None"), SRC,
                    folder.getPath(), frame));
            frame.addTaskPanelAndStart(new DumpCommand(co, new ExportDumpAttrObj(null, false, false, null, "None"),
                    "garvoro_test_dump_missing", missing.getPath(), frame));
        });
        TestSupport.await(() -> TestSupport.idle(frame));
        String log = TestSupport.log(frame);
        assertTrue(log.contains("Is a directory") && log.contains("Unknown database"), log);
        assertFalse(log.contains("Dump created : " + folder.getPath()) || log.contains("Dump created : " + missing.getPath()), log);
    }

    @Test
    void failingStatementRollsTheImportBackAndIsLogged() throws Exception {
        // InnoDB so the import can roll back; the second insert repeats key 1, and a count of 0
        // shows the first insert was undone too.
        TestSupport.sql(admin, "create table " + DST + ".failing (id int primary key) engine=InnoDB");
        File file = dir.resolve("failing.sql").toFile();
        Files.writeString(file.toPath(), "insert into failing values (1);\ninsert into failing values (1);\n");
        DatabaseNode dst = dbNode(DST);
        SwingUtilities.invokeAndWait(() -> frame.addTaskPanelAndStart(new ImportDumpCommand(dst.getConnectionObj(),
                new ImportDumpAttrObj(file), frame, controller(), dst)));
        TestSupport.await(() -> TestSupport.idle(frame));
        assertEquals("0", TestSupport.value(admin, "select count(*) from " + DST + ".failing"));
        assertTrue(TestSupport.log(frame).contains("Duplicate entry"));
        // Removed again so the import test's wait for exactly the three dumped tables can succeed.
        TestSupport.sql(admin, "drop table " + DST + ".failing");
    }

    @Test
    void singleTableGzipDumpHoldsOnlyThatTable() throws Exception {
        File file = dump("small", false, "Gzip");
        File gz = new File(file.getPath() + ".gz");
        // With Gzip only the .gz file is written; the plain path must not exist.
        assertFalse(file.exists());
        try (InputStream in = new GZIPInputStream(new FileInputStream(gz))) {
            String text = new String(in.readAllBytes());
            assertTrue(text.contains(" * Table: small") && text.contains("CREATE TABLE `small`"), text);
            // Expected row format: one multi-row insert with rows joined by ", ", the quote
            // escaped as \', the backslash doubled and nulls written as NULL.
            assertTrue(text.contains("(1,'2024-02-29 13:45:07',-0.125,'x\\'y\\\\z',5), (2,NULL,NULL,NULL,NULL);"), text);
            // drop=false, so no drop statement, and no other table leaks into a single-table dump.
            assertFalse(text.contains("`big`") || text.contains("empty_tb") || text.contains("drop table"), text);
        }
        assertTrue(TestSupport.log(frame).contains("Dump created : " + gz.getPath()));
    }
}
