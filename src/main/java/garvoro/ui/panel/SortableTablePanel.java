/*
 * Shows one database table's rows in a paged, editable grid with a toolbar above it, and turns
 * toolbar actions into row edits, SQL statements and background tasks on the main frame. Paging
 * state lives in the toolbar: the from and how-many limits are read from it and written back to
 * it, and each navigation method changes them and then calls refresh, which starts a query task
 * carrying this panel. Edits are first staged in the table content by insert and update. Commit or
 * delete then asks the content for SQL, asks the user to confirm any statement without a where
 * clause, and hands the statements to the frame's update task. A single reused SqlStatement
 * gathers the table, limits, search condition, column map and encoding for each query until clear
 * replaces it.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import garvoro.ui.dialog.AdvancedSearchDialog;
import garvoro.ui.dialog.ColSetJDialog;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.TableDataTable;
import garvoro.ui.task.TablePanelBaseTask;
import garvoro.ui.task.TablePanelQueryTask;
import garvoro.ui.toolbar.SortableTablePanelToolbar;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.sql.SqlStatement;
import sk.ralrevik.utils.StringUtils;

public class SortableTablePanel extends TablePanel {

    private SortableTablePanelToolbar bar = null;
    /**
     * Cached search dialog, rebuilt when it reports that the table columns changed, so the
     * condition it holds matches the columns on screen.
     */
    private AdvancedSearchDialog searchDialog = null;
    /**
     * One statement object reused across queries; getSqlStatement overwrites its fields each time
     * and clear swaps in a new one.
     */
    private SqlStatement sql = new SqlStatement();

    public SortableTablePanel(MainJFrame parentFrame, TableDataTable content) {
        super(parentFrame, content);
        // The toolbar takes this panel, so it is built after the base panel exists and sits NORTH,
        // above the scrolled table the base class put in CENTER.
        bar = new SortableTablePanelToolbar(this);
        this.add(bar, BorderLayout.NORTH);
    }

    @Override
    public TableDataTable getContent() {
        return (TableDataTable) super.getContent();
    }

    public void advancedSearch() {
        // Does nothing while no table is loaded (zero columns); otherwise it reuses the dialog
        // unless the columns changed since that dialog was built.
        if (getContent() != null && getContent().getColumnCount() > 0) {
            if (searchDialog == null || searchDialog.tableColumnsChanged()) {
                searchDialog = new AdvancedSearchDialog(parentFrame, this);
            }
            searchDialog.setVisible(true);
        }
    }

    public void refresh() {
        Map<TablePanelBaseTask.Tab, Object> extraParamsMap = new HashMap<>();
        // This panel goes into the task's parameter map under TABLE_CONTENT so the query task
        // knows which panel it serves; the frame starts the task on its task panel.
        extraParamsMap.put(TablePanelBaseTask.Tab.TABLE_CONTENT, this);
        parentFrame.addTaskPanelAndStart(new TablePanelQueryTask(this.parentFrame, extraParamsMap, getCurrentConnection(), false, null));
    }

    // INSERT ROW
    public boolean insert() {
        // Returns false without touching the content when no table is loaded. The index returned
        // by insertRow is selected, and the row header is repainted so its numbering includes the
        // added line.
        if (getContent().getColumnCount() == 0) {
            return false;
        }
        try {
            setSelection(getContent().insertRow());
            this.rowHeader.repaint();
            return true;
        } catch (GarvoRoException ex) {
            this.parentFrame.handleException(ex);
            return false;
        }
    }

    // UPDATE ROW
    public boolean update() {
        // Only the first selected row is passed to updateRow, even when several are selected; an
        // empty selection is reported through the frame's exception handler and yields false.
        try {
            // pro update je nutne mit zvolen jeden radek
            if (rowHeader.getSelectedIndices() == null || rowHeader.getSelectedIndices().length < 1) {
                throw new GarvoRoException("Select row for action.");
            }
            getContent().updateRow(rowHeader.getSelectedIndices()[0], getCurrentConnection());
            return true;
        } catch (GarvoRoException ex) {
            this.parentFrame.handleException(ex);
            return false;
        }
    }

    // DELETE ROW
    public void delete() {
        // mazat mohu jen pokud nebudu v editacni metode
        if (getContent().insertingOrUpdating()) {
            return;
        }

        // mazani je mozno z jednoho a vice radku
        int[] indices = rowHeader.getSelectedIndices();
        // Skipped while an insert or update is in progress. Several rows may be selected; after
        // the user confirms, the content builds delete SQL for those indices, which passes the
        // where-clause check before going to the frame's update task with the chosen encoding.
        try {
            if (indices != null && indices.length < 1) {
                throw new GarvoRoException("Select row for action.");
            }

            // vypisu jestli skutecne chci radek smazat
            if (JOptionPane.showConfirmDialog(this.parentFrame, Msg.getMessage("Do you really want to delete selected [###] row?",
                    StringUtils.indicesAsString(indices)), "Danger!", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                // nechat smazat...
                List<String> sqls = getContent().getSqlForDeleteRows(getCurrentConnection(), indices);
                checkBeforeUpdDel(sqls);
                this.parentFrame.addUpdateTbTask(getCurrentConnection(), sqls, getSelEncoding());
            }
        } catch (GarvoRoException ex) {
            this.parentFrame.handleException(ex);
        }
    }

    /**
     * Asks for confirmation only when SQLUtils finds an update or delete without a where clause.
     * Declining throws, so the callers' catch blocks skip sending the statements and the frame
     * reports the abort.
     */
    private void checkBeforeUpdDel(List<String> sqls) throws GarvoRoException {
        // before deleting or updating data, check if not wrong missing 'where' clause
        if (SQLUtils.isUpdDelWithoutWhere(sqls)) {
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null, "Missing where clause.. Do you want to proceed?", "Danger!", JOptionPane.YES_NO_OPTION)) {
                throw new GarvoRoException("User abort.");
            }
        }
    }

    // COMMIT ROW
    public void commit() {
        try {
            // The content turns pending edits into SQL using the frame's table charset; when
            // nothing is pending the list is empty and no task starts.
            List<String> sqls = getContent().getSqlForCommitRows(getCurrentConnection(), this.parentFrame.getTableCharset());
            if (!sqls.isEmpty()) {
                checkBeforeUpdDel(sqls);
                this.parentFrame.addUpdateTbTask(getCurrentConnection(), sqls, getSelEncoding());
            }
        } catch (GarvoRoException ex) {
            this.parentFrame.handleException(ex);
        }
    }

    // ROLLBACK ROW
    public void rollback() {
        try {
            // Rollback applies only while inserting or updating; the refresh afterwards reloads
            // the grid from the database.
            if (getContent().insertingOrUpdating()) {
                getContent().rollback();
                refresh();
            }
        } catch (GarvoRoException ex) {
            this.parentFrame.handleException(ex);
        }
    }

    private void setLimitPrevious() {
        // Moves back one page, clamped at zero: from 10 with 20 per page gives -10, stored as 0.
        int x = this.getFromLimit() - this.getHowManyLimit();
        if (x < 0) {
            x = 0;
        }
        setFromLimit(x);
    }

    private void setLimitNext() {
        // Adds one page size with no upper clamp, e.g. 40 + 20 = 60.
        setFromLimit(this.getFromLimit() + this.getHowManyLimit());
    }

    // VRACENI NA PRVNI ZAZNAM
    public void first() {
        setFromLimit(0);
        refreshAfterResetLimit();
    }

    // VRACENI O X ZAZNAMU DOZADU
    public void previous() {
        setLimitPrevious();
        refreshAfterResetLimit();
    }

    // VRACENI O X ZAZNAMU DOPREDU
    public void next() {
        setLimitNext();
        refreshAfterResetLimit();
    }

    // VRACENI NA POSLEDNI STRANKU
    public void last() {
        int size = -1;
        try {
            // Counts the table's rows and starts one page before the end: 95 rows at 20 per page
            // gives 75. If counting fails, size stays -1, and the next line yields 0 whether the
            // page size is positive or the disabled value -1.
            size = garvoro.cmd.utils.SQLUtils.getRowCount(getCurrentConnection(), getContent().getTableModel().getTableName());
        } catch (GarvoRoException ex) {
            this.parentFrame.handleException(ex);
        }
        setFromLimit(size < this.getHowManyLimit() ? 0 : size - this.getHowManyLimit());
        refreshAfterResetLimit();
    }

    /**
     * Hook that all four navigation methods call after changing the start; here it only reloads.
     */
    protected void refreshAfterResetLimit() {
        refresh();
    }

    // ---------------------------------------------------------------------------
    // vraci od ktereho zaznamu se zobrazuje zaznamy
    public int getFromLimit() {
        // -1 means the toolbar's limit is switched off; getSqlStatement passes the value straight
        // into the statement.
        if (this.bar.useLimit()) {
            return this.bar.getFromLimit();
        } else {
            return -1;
        }
    }

    // vraci kolik zaznamu maximalne zobrazit
    public int getHowManyLimit() {
        if (this.bar.useLimit()) {
            return this.bar.getHowManyLimit();
        } else {
            return -1;
        }
    }

    public String getSelEncoding() {
        String s = bar.getSelEncoding();
        // Both null and the '_' entry mean no explicit encoding and are returned as null, which is
        // what update tasks and the statement receive.
        if (s == null || "_".equals(s)) {
            return null;
        }
        return s;
    }

    // ---------------------------------------------------------------------------
    // nastaveni od ktereho zaznamu se zobrazuji zaznamy
    public void setFromLimit(int i) {
        bar.setFromLimit(i);
    }

    // nastaveni kolik zaznamu pri zobrazeni dat se zobrazi
    public void setHowManyLimit(int i) {
        bar.setHowManyLimit(i);
    }

    public void setVisibleColumns() {
        if (getContent() != null && getContent().getColumnCount() > 0) {
            new ColSetJDialog(this.parentFrame, this.getContent()).setVisible(true);
        }
    }

    @Override
    public boolean keepColsSettings() {
        return this.parentFrame.getApplicationSettings().keepColsSettings();
    }

    @Override
    public void clear() {
        // Besides emptying the table, resets the encoding choice and drops the old statement, so
        // no table, condition or limits carry over.
        super.clear();
        bar.resetEncoding();
        this.sql = new SqlStatement();
    }

    public void startCommitRollbackAction() {
        bar.enableCommitRollbackButtons(true);
    }

    private String getCondition() throws GarvoRoException {
        // Null when no search has been made or the columns changed, so a condition built for other
        // columns is not applied.
        if (searchDialog == null || searchDialog.tableColumnsChanged()) {
            return null;
        } else {
            return searchDialog.getCondition().toString();
        }
    }

    public SqlStatement getSqlStatement() {
        return sql;
    }

    public SqlStatement getSqlStatement(String tablename, boolean withoutLimit) throws GarvoRoException {
        // Uses the current advanced-search condition; building that condition may throw.
        return getSqlStatement(tablename, withoutLimit, getCondition());
    }

    public SqlStatement getSqlStatement(String tablename, boolean withoutLimit, String condition) {
        // Fills the shared statement and returns that same object, so earlier holders of it see
        // the change. withoutLimit sets both limits to -1, the value also used for a disabled
        // limit. The table name is also written into the table model, which last() later reads for
        // its row count.
        sql.setTable(tablename);
        if (withoutLimit) {
            sql.setLimitFrom(-1);
            sql.setLimitHowMany(-1);
        } else {
            sql.setLimitFrom(getFromLimit());
            sql.setLimitHowMany(getHowManyLimit());
        }
        sql.setCondition(condition);
        sql.setKeepColSettings(keepColsSettings());
        sql.setColumnsMap(getContent().getTableModel().getColumnsMap());
        sql.setEncoding(getSelEncoding());
        getContent().getTableModel().setTableName(tablename);
        return sql;
    }

    public void refreshEncoding(List<String> encodings, String currentEncoding) {
        this.bar.refreshEncoding(encodings, currentEncoding);
    }

    public void enableCommitRollbackButtons(boolean enable) {
        this.bar.enableCommitRollbackButtons(enable);
    }

}
