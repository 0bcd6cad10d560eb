/*
 * Runs the SQL statements from a dump file against a chosen database as a background task and
 * commits once at the end. executeInBackground connects its own connection clone, turns off
 * auto-commit, switches to the target database and reads the file line by line.
 * StringUtil.removeComment turns each read step into statements, which are batched on one
 * Statement. On an SQL error it rolls back and rethrows; file errors go to
 * mainApp.handleException. processResult logs the file and refreshes the database node in the
 * tree.
 */
package garvoro.ui.frame.action;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import garvoro.cmd.sql.dom.ImportDumpAttrObj;
import garvoro.ui.dbtree.DbTreeController;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.ITaskResult;
import garvoro.ui.task.TaskBase;
import garvoro.utils.StringUtil;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLUtils;

public class ImportDumpCommand extends TaskBase<List<String>> {
    private ConnectionObject conObj = null;
    private MainJFrame mainApp = null;
    private DbTreeController controller = null;
    private ImportDumpAttrObj input = null;
    /**
     * Opened in executeInBackground and closed by closeStatements.
     */
    private BufferedReader in = null;
    private DatabaseNode db = null;

    public ImportDumpCommand(ConnectionObject conObj, ImportDumpAttrObj input, MainJFrame mainApp, DbTreeController controller,
                             DatabaseNode db) {
        this.conObj = (ConnectionObject) conObj.clone();
        this.mainApp = mainApp;
        this.controller = controller;
        this.input = input;
        this.db = db;
        setName("Importing dump: " + input.getDumpFile().getName());
    }

    public ITaskResult<List<String>> executeInBackground() throws GarvoRoException, SQLException {
        long start = System.currentTimeMillis();
        Statement stmt = null;
        try {
            conObj.setConnection(null);
            conObj.connect();
            in = this.openReader(input.getDumpFile());
            // Saved so auto-commit can be restored, which happens only after a successful commit.
            boolean defAutoCommit = conObj.getConnection().getAutoCommit();
            conObj.getConnection().setAutoCommit(false);
            try {
                stmt = conObj.getConnection().createStatement();
                SQLUtils.changeDb(conObj, this.db.getDatabaseName());
                String line = in.readLine();
                int inserts = 0;
                boolean wasOne = false;
                while (line != null) {
                    // Receives both the line and the reader; the returned array holds the
                    // statements to run for this step.
                    String[] sqlCom = StringUtil.removeComment(line, in);
                    for (String one : sqlCom) {
                        // long statements flush the batch right away
                        if (one.length() > 100) wasOne = true;
                        stmt.addBatch(one);
                        inserts++;
                        // Flushes once more than 30 statements are pending or a statement longer
                        // than 100 characters was added: the 31st short statement triggers
                        // executeBatch.
                        if (inserts > 30 || wasOne) {
                            stmt.executeBatch();
                            stmt.clearBatch();
                            wasOne = false;
                            inserts = 0;
                        }
                    }

                    // Any remainder is run after each line, so a batch never spans lines.
                    if (inserts > 0) {
                        stmt.executeBatch();
                        stmt.clearBatch();
                        wasOne = false;
                        inserts = 0;
                    }
                    line = in.readLine();
                }
                long end = System.currentTimeMillis();
                // Measured before commit, so commit time is not counted; the cast truncates like
                // integer division.
                setDuration((long) ((end - start) / 1000.0));
                conObj.getConnection().commit();
                conObj.getConnection().setAutoCommit(defAutoCommit);
                setSuccess(true);
                return null;
            } catch (SQLException e) {
                e.printStackTrace();
                // Rolls back before wrapping; if the rollback itself fails, that error replaces
                // the original one.
                rollbackQuery();
                throw new GarvoRoException(e);
            } finally {
                // Closes the statement and the reader, ignoring any error.
                closeStatements(stmt);
            }
        } catch (UnsupportedEncodingException e) {
            // File errors are reported here and not rethrown, so the method returns null without
            // setting success.
            mainApp.handleException(e);
        } catch (FileNotFoundException e) {
            mainApp.handleException(e);
        } catch (IOException e) {
            mainApp.handleException(e);
        } finally {
            // Disconnects whether the import succeeded or failed.
            conObj.disconnect(false);
        }
        long end = System.currentTimeMillis();
        setDuration((end - start) / 1000);
        return null;
    }

    private void closeStatements(Statement stmt) {
        try {
            if (stmt != null) stmt.close();
            in.close();
        } catch (Exception e) {
        }
    }

    private void rollbackQuery() throws GarvoRoException {
        try {
            conObj.getConnection().rollback();
        } catch (SQLException rollback_e) {
            throw new GarvoRoException(rollback_e.toString());

        }
    }

    private BufferedReader openReader(File file) throws FileNotFoundException {
        // Reads with the platform default charset.
        return new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    }

    public void processResult(ITaskResult<List<String>> res) {
        // Logs without checking isSuccess.
        mainApp.logMessage(getDuration() > 0 ? Msg.getMessage("Dump created : ### [in ### s.]", input.getDumpFile().getName(), getDuration())
                : Msg.getMessage("Dump created : ###.", input.getDumpFile().getName()));
        // Refreshes the database node so the tree shows what the import created.
        controller.refreshDbNode(db);
    }

    public void afterTaskCancelation() {
        this.setName(Msg.getMessage("Task was canceled: ###.", getName()));
    }

}
