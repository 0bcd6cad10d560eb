/*
 * Builds the four-tab area that shows database results: a list of tables, a table description,
 * paged table data and free SQL query results. Each tab pairs a table widget with a panel, and the
 * table gets a link back to that panel. Only the data tab uses a SortableTablePanel with paging
 * and editing; the others use SqlTablePanel. The TABLES enum indices match the order in which the
 * tabs are added, and setSelectedTab relies on that. The data and query tabs can be saved to a
 * delimited file, with the file, delimiters and encoding chosen in a dialog and a confirmation
 * before overwriting.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import garvoro.cmd.sql.tablemodel.SqlTableModel;
import garvoro.cmd.sql.tablemodel.TableDataTableModel;
import garvoro.ui.dialog.AccessoryForFileChooser;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.SqlTable;
import garvoro.ui.table.TableDataTable;
import garvoro.ui.table.TablesTable;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.Msg;

public class TablesViewPanel extends JPanel {

    /**
     * The index values must follow the add order in the constructor; reordering the tabs there
     * without changing these would select the wrong tab.
     */
    public enum TABLES {

        TABLES(0),
        TABDESC(1),
        TABDATA(2),
        TABSQL(3);

        private int index;

        TABLES(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    // jtabbedpanel with components
    private JTabbedPane tabbedPane = null;
    
    // main frame
    private MainJFrame parentFrame = null;
    // panes
    private SqlTablePanel tablesPane = null;
    private SqlTablePanel tabDescPane = null;
    private SortableTablePanel tabDataPane = null;
    private SqlTablePanel tabFromSqlPane = null;

    public TablesViewPanel(MainJFrame parentFrame) {
        super(new BorderLayout());

        this.parentFrame = parentFrame;
        this.tabbedPane = new JTabbedPane();

        // Table and panel are linked both ways: the panel wraps the table, then setPanel points
        // the table back at the panel.
        TablesTable tablesTab = new TablesTable(new SqlTableModel());
        tablesPane = new SqlTablePanel(this.parentFrame, tablesTab);
        tablesTab.setPanel(tablesPane);
        tabbedPane.add(UiUtils.localize("tablesViewPanel.tables"), tablesPane);

        SqlTable descTableTab = new SqlTable(new SqlTableModel());
        tabDescPane = new SqlTablePanel(this.parentFrame, descTableTab);
        descTableTab.setPanel(tabDescPane);
        tabbedPane.add(UiUtils.localize("tablesViewPanel.tabDesc"), tabDescPane);

        TableDataTable tableDataTable = new TableDataTable(new TableDataTableModel());
        tabDataPane = new SortableTablePanel(this.parentFrame, tableDataTable);
        tableDataTable.setPanel(tabDataPane);
        tabbedPane.add(UiUtils.localize("tablesViewPanel.tabData"), tabDataPane);

        SqlTable queryScriptTableTab = new SqlTable(new SqlTableModel());
        tabFromSqlPane = new SqlTablePanel(this.parentFrame, queryScriptTableTab);
        queryScriptTableTab.setPanel(tabFromSqlPane);
        tabbedPane.add(UiUtils.localize("tablesViewPanel.sqlQuery"), tabFromSqlPane);

        add(tabbedPane);
    }

    public String getTableCollation(String tablename) {
        // Only the first tab's table is asked for collations; the result is null when that pane or
        // its table is missing.
        if (this.tablesPane != null && this.tablesPane.getContent() != null) {
            return ((TablesTable) this.tablesPane.getContent()).getCollation(tablename);
        }
        return null;
    }

    public void clearPanes() {
        this.getTablesPane().clear();
        this.getTabDescPane().clear();
        this.getTabDataPane().clear();
        this.getTabFromSqlPane().clear();
    }

    public SqlTablePanel getTablesPane() {
        return tablesPane;
    }

    public void setTablesPane(SqlTablePanel tablesPane) {
        this.tablesPane = tablesPane;
    }

    public SqlTablePanel getTabDescPane() {
        return tabDescPane;
    }

    public void setTabDescPane(SqlTablePanel tabDescPane) {
        this.tabDescPane = tabDescPane;
    }

    public SortableTablePanel getTabDataPane() {
        return tabDataPane;
    }

    public void setTabDataPane(SortableTablePanel tabDataPane) {
        this.tabDataPane = tabDataPane;
    }

    public SqlTablePanel getTabFromSqlPane() {
        return tabFromSqlPane;
    }

    public void setTabFromSqlPane(SqlTablePanel tabFromSqlPane) {
        this.tabFromSqlPane = tabFromSqlPane;
    }

    public void setShowGrid(boolean b) {
        this.tablesPane.getContent().setShowGrid(b);
        this.tabDescPane.getContent().setShowGrid(b);
        this.tabDataPane.getContent().setShowGrid(b);
        this.tabFromSqlPane.getContent().setShowGrid(b);
    }

    /**
     * Clears the first three tabs and keeps the SQL query results; clearPanes clears all four.
     */
    public final void clearAllTabTabs() {
        getTablesPane().clear();
        getTabDescPane().clear();
        getTabDataPane().clear();
    }

    private JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public void setComponentSize(Dimension dimension) {
        setPreferredSize(dimension);
        setSize(dimension);
    }

    public Dimension getComponentSize() {
        return getSize();
    }

    public void clearTabDescPane() {
        getTabDescPane().clear();
    }

    public void clearTabSqlPane() {
        getTabFromSqlPane().clear();
    }

    public void clearTabDataPane() {
        getTabDataPane().clear();
    }

    public void setSelectedTab(TABLES tablesTab) {
        getTabbedPane().setSelectedIndex(tablesTab.getIndex());
    }

    public void setSelectedTabAfterTreeAction(int action) {
        // Takes a raw tab index, so values outside 0 to 3, other than -1, make JTabbedPane throw.
        getTabbedPane().setSelectedIndex(action);
    }

    public List<String> getColNamesOfCurrentTable() {
        // Names come from the description tab, so the list reflects whichever table was last
        // described there.
        return getTabDescPane().getColNamesOfCurrentTable();
    }

    public void revalidateTablesPane() {
        getTablesPane().revalidatePane();
        revalidate();
    }

    private void saveResultsFromTabPane(TablePanel pane, String paneName) {
        String title = Msg.getMessage("Save '###' to file..", paneName);

        // An empty table gets a message instead of a dialog; a null table skips this check.
        if (pane.getContent() != null && pane.getContent().getRowCount() <= 0) {
            this.parentFrame.handleException("Table does not contain any data to save.");
            return;
        }

        // The chooser opens in the last used folder, which saveToFile updates before writing, so
        // the folder changes even if the write then fails.
        JFileChooser fileChooser = UiUtils.getFileChooser(JFileChooser.CUSTOM_DIALOG, title, this.parentFrame.getApplicationSettings().getLastUsedFolder());
        fileChooser.setAcceptAllFileFilterUsed(true);

        // The accessory supplies the field and string delimiters, the header choice and the
        // encoding that saveToFile passes on.
        AccessoryForFileChooser accessory = new AccessoryForFileChooser();
        fileChooser.setAccessory(accessory);

        // zobrazim dialog
        int selectedOption = fileChooser.showSaveDialog(this);

        // kontrola co vlastne udelal uzivatel
        try {
            // Cancelling the chooser or declining to overwrite writes and logs nothing. Both the
            // success notice and an IOException's message go through handleException, which here
            // serves for user messages as well as errors.
            if (selectedOption == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();

                // pokud soubor existuje zeptat se jestli ho chci nahradit
                if (file.exists()) {
                    if (JOptionPane.showConfirmDialog(fileChooser, "File exists, do you want to replace it?", "Danger!",
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        // zapisu soubor
                        saveToFile(file, accessory, pane);
                    } else {
                        return;
                    }
                } else {
                    // zapisu soubor
                    saveToFile(file, accessory, pane);
                }

                // zalogovat ze bylo soubor ulozen
                this.parentFrame.handleException(Msg.getMessage("Data saved to file: ###.", file.getPath()));
            }

        } catch (IOException ex) {
            this.parentFrame.handleException(ex.getMessage());
        }
    }

    private void saveToFile(File file, AccessoryForFileChooser accessory, TablePanel pane) throws IOException {
        // musim ulozit slozku
        this.parentFrame.updateLastUsedFolder(file);
        pane.writeTableContentDelimToFile(file,
                accessory.getSelectedDelimForFields(),
                accessory.getSelectedDelimForStringFields(),
                accessory.withColumnNames(),
                accessory.getSelectedEncoding());
    }

    public void saveResultsFromTablePane() {
        saveResultsFromTabPane(getTabDataPane(), UiUtils.localize("tablesViewPanel.tabData"));
    }

    public void saveResultsFromQueryPane() {
        saveResultsFromTabPane(getTabFromSqlPane(), UiUtils.localize("tablesViewPanel.sqlQuery"));
    }

}
