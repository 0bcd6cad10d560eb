/*
 * Writes a SQL dump of one database, or of a single table in it, to a file as a background task.
 * executeInBackground opens its own connection and writes a header from beginDump. For each table
 * it writes an optional drop statement and the create statement, which can be rewritten to "create
 * table if not exists". It then passes the table to processTable, which streams the rows into one
 * multi-row insert wrapped in lock and unlock statements. finishProcess then closes the writer
 * that these methods share through the out field, deletes or compresses the file, and disconnects;
 * processResult logs the outcome only when success was set.
 */
package garvoro.ui.frame.action;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import garvoro.cmd.sql.dom.ExportDumpAttrObj;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.ITaskResult;
import garvoro.ui.task.TaskBase;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.Row;
import sk.ralrevik.sql.SQLCommand;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.sql.StringObject;
import sk.ralrevik.utils.FileUtils;
import sk.ralrevik.utils.StringUtils;

public class DumpCommand extends TaskBase<List<String>> {
    /**
     * Holds the clone made in the constructor; this task connects and disconnects it.
     */
    private ConnectionObject conObj = null;
    private MainJFrame mainApp = null;
    private String db = null;
    private String tb = null;
    private String fileName = null;
    /**
     * Platform line separator, so the dump's line endings follow the host system.
     */
    private final String newline = System.getProperty("line.separator");
    private ExportDumpAttrObj dumpObj = null;
    /**
     * Opened in executeInBackground, written by processTable as well, and closed in finishProcess.
     */
    private Writer out = null;

    public DumpCommand(ConnectionObject conObj, ExportDumpAttrObj dumpObj, String db, String fileName, MainJFrame mainApp) {
        this.conObj = (ConnectionObject) conObj.clone();
        this.dumpObj = dumpObj;
        this.db = db;
        this.fileName = fileName;
        this.mainApp = mainApp;
        this.setName("Dumping: " + db);
    }

    public ITaskResult<List<String>> executeInBackground() throws GarvoRoException, SQLException {
        long start = System.currentTimeMillis();
        boolean written = false;
        try {
            // Clears the connection field copied from the caller's object before connecting.
            conObj.setConnection(null);
            conObj.connect();
            out = this.openWriter(FileUtils.createFile(fileName));
            SQLUtils.changeDb(conObj, db);
            out.write(this.beginDump());
            // Table names of the selected database, used both to check a requested table and as
            // the list for a full dump.
            List<String> listTables = CollectionUtils.getResultAsStringList(SQLUtils.showTables(conObj).getRows());

            // Single-table mode needs a name that is present in the list; a null or unknown name
            // falls through to dumping every table.
            if (dumpObj.getTbname() != null && listTables.contains(dumpObj.getTbname())) {
                tb = dumpObj.getTbname();
                if (dumpObj.isDropTbIfEx()) {
                    out.write(newline);
                    out.write(newline);
                    StringBuilder resultStr = new StringBuilder();
                    resultStr.append("drop table if exists ").append("`").append(tb).append("`");
                    out.write(resultStr.toString());
                    out.write(";");
                    out.write(newline);
                }

                String desc = SQLUtils.getShowCrTb(tb);
                SQLCommandResult res = new SQLCommand(desc, conObj).execute();
                // Takes the second column of the first result row as the create statement text.
                StringObject descRes = (StringObject) res.getRows().get(0).get(1);
                String descStr = descRes.toString();
                if (dumpObj.isCreateTbIfNEx()) {
                    StringBuilder resultStr = new StringBuilder();
                    // Example: for "CREATE TABLE `t` (...)" the first "table" is at 7, plus 5
                    // gives 12 (the space), and substring(13) starts at "`t` (...)", giving
                    // "create table if not exists `t` (...)". Only the first occurrence of
                    // "table", in any case, is matched.
                    int indT = descStr.toLowerCase().indexOf("table") + "table".length();
                    resultStr.append("create table if not exists ");
                    resultStr.append(descStr.substring(indT + 1));
                    out.write(resultStr.toString());
                } else {
                    out.write(descStr);
                }
                out.write(";");
                out.write(newline);
                out.write(newline);
                out.flush();
                this.processTable(tb);
                out.flush();
            } else {
                // Cancellation is checked between tables only; a table already in processTable is
                // finished first.
                for (Iterator<String> iterator = listTables.iterator(); iterator.hasNext() && !isCancelled(); ) {
                    String tbtmp = iterator.next();
                    if (dumpObj.isDropTbIfEx()) {
                        out.write(newline);
                        out.write(newline);
                        StringBuilder resultStr = new StringBuilder();
                        resultStr.append("drop table if exists ").append("`").append(tbtmp).append("`");
                        out.write(resultStr.toString());
                        out.write(";");
                        out.write(newline);
                    }
                    String desc = SQLUtils.getShowCrTb(tbtmp);
                    SQLCommandResult res = new SQLCommand(desc, conObj).execute();
                    StringObject descRes = (StringObject) res.getRows().get(0).get(1);
                    if (dumpObj.isCreateTbIfNEx()) {
                        StringBuilder resultStr = new StringBuilder();
                        int indT = descRes.toString().toLowerCase().indexOf("table") + "table".length();
                        resultStr.append("create table if not exists ");
                        resultStr.append(descRes.toString().substring(indT + 1));
                        out.write(resultStr.toString());
                    } else {
                        out.write(descRes.toString());
                    }
                    out.write(";");
                    out.write(newline);
                    out.write(newline);
                    this.processTable(tbtmp);
                }
                out.flush();
            }
            // Set only after the last write, so finishProcess compresses and marks success only
            // for a dump that ran to the end.
            written = true;
        } catch (IOException e) {
            throw new GarvoRoException(e);
        } finally {
            // Runs on success, on exception and after cancellation, so the writer and connection
            // are always closed.
            finishProcess(written);
        }
        long end = System.currentTimeMillis();
        // Whole seconds by integer division: 1999 ms gives 1, anything under 1000 ms gives 0 and
        // selects the shorter log message.
        setDuration((end - start) / 1000);
        return null;
    }

    /**
     * A null encoding uses the platform default charset; otherwise Charset.forName throws for an
     * unknown name.
     */
    public Writer openWriter(File file) throws FileNotFoundException {
        if (dumpObj.getEncoding() == null) {
            return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
        } else {
            return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName(dumpObj.getEncoding())));
        }
    }

    private void finishProcess(boolean written) throws GarvoRoException, SQLException {
        try {
            if (out != null) {
                out.close();
            }
            // Cancellation wins over written: the file is removed even if every table was dumped.
            if (this.isCancelled()) {
                new File(fileName).delete();
            } else if (written) {
                // Compared exactly with "Gzip" and "Zip"; any other value keeps the plain file.
                // fileName is replaced by the returned name so the log shows the compressed file,
                // and the uncompressed one is deleted.
                if ("Gzip".equals(dumpObj.getCompress())) {
                    File file = new File(fileName);
                    fileName = FileUtils.gzipFile(file);
                    file.delete();
                } else if ("Zip".equals(dumpObj.getCompress())) {
                    File file = new File(fileName);
                    fileName = FileUtils.zipFile(file);
                    file.delete();
                }
                this.setSuccess(true);
            }
        } catch (IOException ex) {
            throw new GarvoRoException(ex);
        } finally {
            // Disconnects even when closing or compressing throws.
            conObj.disconnect(false);
        }
    }

    public void processResult(ITaskResult<List<String>> res) {
        if (this.isSuccess()) {
            // A zero duration drops the "in ### s." part of the message.
            mainApp.logMessage(getDuration() > 0 ? Msg.getMessage("Dump created : ### [in ### s.]", fileName, getDuration())
                    : Msg.getMessage("Dump created : ###.", fileName));
        }

    }

    public void afterTaskCancelation() {
        this.setName(Msg.getMessage("Task was canceled: ###.", getName()));
        // Removes the output file left by the cancelled run.
        new File(fileName).delete();
    }

    /**
     * Reads the column names with a describe query, builds a select over exactly those columns,
     * and writes the rows as insert values.
     */
    private void processTable(String tb) throws GarvoRoException, IOException {
        String descSql = SQLUtils.getDescSql(tb);
        SQLCommandResult descres = null;
        if (dumpObj.getEncoding() == null) {
            descres = new SQLCommand(descSql, conObj).execute();
        } else {
            descres = new SQLCommand(descSql, conObj, dumpObj.getEncoding()).execute();
        }
        List<String> list = new ArrayList<String>();
        for (Iterator<Row> iterator = descres.getRows().iterator(); iterator.hasNext();) {
            Row row = iterator.next();
            if (dumpObj.getEncoding() == null) {
                list.add(((StringObject) row.get(0)).toString());
            } else {
                // With an encoding set, column names are decoded with that encoding so the select
                // matches them.
                list.add(((StringObject) row.get(0)).getValue(dumpObj.getEncoding()));
            }

        }
        String sql = SQLUtils.builtSelectSql(tb, list);
        SQLCommand command = null;
        if (dumpObj.getEncoding() == null) {
            command = new SQLCommand(sql, conObj);
        } else {
            command = new SQLCommand(sql, conObj, dumpObj.getEncoding());
        }
        // rows are read through the open result set instead of being loaded at once
        command.setProcessRows(false);
        // Together with setProcessRows(false) and executeWithoutClose, the rows are read from the
        // result set below, which is closed in the finally block.
        command.setFetchSize(Integer.MIN_VALUE);
        SQLCommandResult result = command.executeWithoutClose();
        StringBuilder strBuilder = new StringBuilder();
        int counter = 0;
        ResultSet rsToClose = null;
        try {
            rsToClose = command.getRs();
            // An empty table gets no lock, insert or unlock lines, only its create statement.
            if (rsToClose.next()) {
                String lockSQL = SQLUtils.getLockTableSql(tb);
                out.write(lockSQL);
                out.write(";");
                out.write(newline);
                // The insert header is written once and each row appends a value group, with
                // commas between them, so one table becomes one statement: for 3 rows, header,
                // row1, ",", row2, ",", row3, ";".
                SQLUtils.prepareInsertSqlBegin(strBuilder, result.getColumns(), tb);
                out.write(strBuilder.toString());
                strBuilder.delete(0, strBuilder.length());
                out.flush();
                do {
                    if (counter > 0) {
                        out.write(",");
                    }
                    SQLUtils.prepareInsertSql(strBuilder, result.getColumns(), rsToClose, dumpObj.getEncoding());
                    out.write(strBuilder.toString());
                    strBuilder.delete(0, strBuilder.length());
                    out.flush();
                    counter++;
                } while (rsToClose.next());
                out.write(";");
                out.write(newline);
                out.flush();

                String unLockSQL = SQLUtils.getUnlockAllTablesSql();
                out.write(unLockSQL);
                out.write(";");
                out.write(newline);
                out.write(newline);
            }
        } catch (SQLException ex) {
            // Only the message of the SQL error is kept.
            throw new GarvoRoException(ex.getMessage());
        } finally {
            closeRs(rsToClose);
        }
     }

    /**
     * Close errors are ignored so they cannot replace an exception thrown while reading rows.
     */
    private void closeRs(ResultSet rs) {
        try {
            rs.close();
        } catch (SQLException ex1) {
        }
    }

    /**
     * Builds the comment block at the top of the file; the table line appears whenever a table
     * name is set in the dump options.
     */
    private String beginDump() {
        StringBuilder strBuild = new StringBuilder();
        strBuild.append(Msg.getMessage("/**")).append(newline);
        strBuild.append(Msg.getMessage(" * MySQL Dump by GarvoRo (garvoro.com)")).append(newline);
        strBuild.append(Msg.getMessage(" * Host: ### Database: ###", conObj.getServer(), db)).append(newline);
        if (!StringUtils.isNullOrEmtpyString(dumpObj.getTbname())) {
            strBuild.append(Msg.getMessage(" * Table: ###", dumpObj.getTbname())).append(newline);
        }
        strBuild.append(Msg.getMessage(" */")).append(newline);
        return strBuild.toString();
    }
}
