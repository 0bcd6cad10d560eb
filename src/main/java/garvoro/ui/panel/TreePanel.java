/*
 * Swing panel that shows the database tree in a scroll pane, with a search field above it and a
 * combo box of recently selected alias/database/table paths below it. Tree data and connection
 * state live in the tree controller's model, and this panel forwards calls to it and to the tree.
 * Searching and clearing run as background filter tasks started through the main frame. Each
 * change to the combo box first detaches the item listener and reattaches it afterwards, so
 * programmatic edits do not steer the tree.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvoro.cmd.sql.dom.CurrentSelection;
import garvoro.cmd.sql.dom.IResult;
import garvoro.cmd.sql.task.FilterTreeTask;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.cmd.sql.treemodel.TreeSearchFilter;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.DbTreeController;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.Database;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.sql.Table;
import sk.ralrevik.utils.StringUtils;

public class TreePanel extends JPanel implements SimpleSearchable {
    private static final Integer TREE_MAX_SIZE = 7;
    private DbTree dbTree = null;
    private JPanel pane = null;
    private MainJFrame parentFrame = null;
    private DbTreeController treeController = null;
    private JScrollPane treeView = null;
    private SimpleSearchPanel search = null;
    private JComboBox<TreeSelection> treeSelection = null;
    private ItemListener itemListener = null;

    /**
     * If creating the controller or the tree throws, the frame reports it and any fields not yet
     * assigned stay null.
     */
    public TreePanel(MainJFrame parent) {
        super(new BorderLayout());
        parentFrame = parent;

        try {
            treeController = new DbTreeController(parent);
            dbTree = new DbTree(treeController);
            pane = new JPanel(new BorderLayout());
            treeView = new JScrollPane(dbTree);
            pane.setBorder(BorderFactory.createTitledBorder(UiUtils.localize("dbtree.root")));
            pane.add(treeView, BorderLayout.CENTER);

            this.add(pane, BorderLayout.CENTER);

            // Needs pane to exist already, because the search panel is placed in its north area.
            showSearch();// ALWAYS !!!

            JPanel paneSel = new JPanel(new BorderLayout());
            paneSel.setBorder(BorderFactory.createTitledBorder(UiUtils.localize("dbtree.selection")));
            treeSelection = new JComboBox<>();
            paneSel.add(treeSelection, BorderLayout.CENTER);
            pane.add(paneSel, BorderLayout.SOUTH);

        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    public IResult<ConnectionNode> init() throws GarvoRoException {
        IResult<ConnectionNode> res = dbTree.init();
        parentFrame.logErr(res.getMessages());
        return res;
    }

    public void setComponentSize(Dimension size) {
        setSize(size);
        setPreferredSize(size);
    }

    public DbTreeModel getTreeModel() {
        return this.dbTree.getModel();
    }

    public ConnectionObject getCurrentConnection() {
        return this.treeController.getModel().getCurrentConnection();
    }

    public boolean isSomethingConnected() {
        return this.treeController.getModel().isSomethingConnected();
    }

    /**
     * Also empties the recent-selection combo, since its entries were built from the connections
     * just disconnected.
     */
    public void disconnectAll() throws GarvoRoException {
        this.treeController.getModel().disconnectAll();
        dbTree.init();
        this.treeSelection.removeAllItems();
    }

    public void refreshTree() throws GarvoRoException {
        dbTree.init();
    }

    public DbTree getDbTree() {
        return dbTree;
    }

    @Override
    public void clear() {
        // Starts a background filter task with a filter marked clear and no text set.
        TreeSearchFilter treeFilter = new TreeSearchFilter();
        treeFilter.setClear(true);
        parentFrame.addTaskPanelAndStart(new FilterTreeTask(parentFrame, treeFilter, treeController, false, false));

    }

    /**
     * When StringUtils.isNullOrEmtpyString accepts the search text, this gives a clear filter with
     * null text; any other text gives a non-clear filter carrying that text.
     */
    public TreeSearchFilter getFilter() {
        TreeSearchFilter f = new TreeSearchFilter();
        if (StringUtils.isNullOrEmtpyString(this.search.getSearchText())) {
            f.setFilterText(null);
            f.setClear(true);
        } else {
            f.setFilterText(search.getSearchText());
            f.setClear(false);
        }
        return f;
    }

    @Override
    public void next() {
        // Unlike getFilter, the text is passed as is and the clear flag is not set, even when the
        // text is empty.
        TreeSearchFilter treeFilter = new TreeSearchFilter();
        treeFilter.setFilterText(this.search.getSearchText());

        parentFrame.addTaskPanelAndStart(new FilterTreeTask(parentFrame, treeFilter, treeController, false, false));
    }


    public void hideSearch() {
        if (this.search != null) {
            this.search.setVisible(false);
            pane.validate();
            pane.repaint();
        }
    }

    /**
     * The first call builds the search panel and adds it above the tree; later calls only make it
     * visible again. Both paths move focus to the search field.
     */
    public void showSearch() {
        if (this.search == null) {
            this.search = new SimpleSearchPanel(this);
            pane.add(this.search, BorderLayout.NORTH);
            pane.validate();
            pane.repaint();
            this.search.grabFocusForSearchField();
        } else {
            if (this.search.isVisible() == false)
                this.search.setVisible(true);
            this.search.grabFocusForSearchField();
        }
    }

    /**
     * Relies on the search panel existing, which the showSearch call in the constructor creates.
     */
    public void grabFocusForSearchField() {
        if (this.search.isVisible())
            this.search.grabFocusForSearchField();
    }

    /**
     * Lists one entry per table of each database of the connection; databases without tables add
     * none.
     */
    private List<TreeSelection> getPossibleSelections(ConnectionObject connectionObj) {
        List<TreeSelection> res = new ArrayList<TreeSelection>();
        for (Database db : connectionObj.getDatabases()) {
            if (!db.getTables().isEmpty()) {
                for (Table tb : db.getTables()) {
                    res.add(new TreeSelection(connectionObj.getAlias(), db.getName(), tb.getName()));
                }
            }
        }
        return res;
    }

    /**
     * Drops every combo entry that is not a table path of the given connection, including entries
     * of other connections. Matching uses TreeSelection.equals on the joined text. Entries are
     * collected first and removed afterwards so the index loop over the model is not disturbed.
     */
    public void updateSelection(ConnectionObject connObj) {
        if (this.itemListener != null)
            this.treeSelection.removeItemListener(itemListener);
        List<TreeSelection> possibleSelections = getPossibleSelections(connObj);
        List<TreeSelection> toRemove = new ArrayList<TreeSelection>();
        for (int i = 0; i < this.treeSelection.getModel().getSize(); i++) {
            TreeSelection selection = this.treeSelection.getModel().getElementAt(i);
            if (!possibleSelections.contains(selection)) {
                toRemove.add(selection);
            }
        }
        for (TreeSelection sel : toRemove) {
            this.treeSelection.removeItem(sel);
        }

        this.treeSelection.addItemListener(this.itemListener);
        treeView.repaint();
    }

    /**
     * Removes the entry for one alias/db/table path if the combo holds an equal one; the cast
     * assumes the combo uses its default model.
     */
    public void removeFromSelection(String alias, String db, String tb) {
        TreeSelection selection = new TreeSelection(alias, db, tb);
        if (this.itemListener != null)
            this.treeSelection.removeItemListener(itemListener);
        if (((DefaultComboBoxModel<?>) this.treeSelection.getModel()).getIndexOf(selection) >= 0)
            this.treeSelection.removeItem(selection);
        this.treeSelection.addItemListener(this.itemListener);
        treeView.repaint();
    }

    /**
     * Moves the connection's last selected path to the top of the combo and selects it, removing
     * any equal entry first so it is not listed twice. Example: with 8 entries and a new path, 8 >
     * TREE_MAX_SIZE drops the last one and the insert brings the count back to 8. With 7 entries
     * nothing is dropped.
     */
    public void updateTreeSelection(CurrentSelection selection) {

        if (this.itemListener != null)
            this.treeSelection.removeItemListener(itemListener);

        TreeSelection current = new TreeSelection(selection.getCurrentConnObj());
        if (((DefaultComboBoxModel<?>) this.treeSelection.getModel()).getIndexOf(current) >= 0)
            this.treeSelection.removeItem(current);
        if (this.treeSelection.getModel().getSize() > TREE_MAX_SIZE)
            this.treeSelection.removeItemAt(this.treeSelection.getModel().getSize() - 1);

        // setSelectedIndex runs while no listener is attached, so it does not call back into the
        // tree.
        this.treeSelection.insertItemAt(current, 0);
        this.treeSelection.setSelectedIndex(0);

        // A fresh listener replaces the stored one, and choosing an entry in the combo selects
        // that path in the tree.
        itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JComboBox<?> mySelection = (JComboBox<?>) e.getSource();
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    TreeSelection item = (TreeSelection) mySelection.getSelectedItem();
                    updateTreeSelection(item);
                }
            }
        };
        this.treeSelection.addItemListener(itemListener);
        treeView.repaint();
    }

    private void updateTreeSelection(TreeSelection item) {
        dbTree.updateTreeSelection(item);
    }

    public DbTreeController getTreeController() {
        return treeController;
    }

    /**
     * Turns the result rows into strings and stores the full list in the tree model for the
     * connection's last selected database. Only the names kept by the model's filterObjects go to
     * the tree node.
     */
    public void updateTreeDbNode(ConnectionObject connectionObject, SQLCommandResult lastExecuteStatus) {
        List<String> lastInit = CollectionUtils.getResultAsStringList(lastExecuteStatus.getRows());
        getTreeModel().updateTablesToConObj(connectionObject, connectionObject.getLastSelectedDb(), lastInit);
        List<String> filteredTables = getTreeController().getModel().filterObjects(lastInit);
        dbTree.updateTablesToDbNode(connectionObject, connectionObject.getLastSelectedDb(), filteredTables);

    }

    /**
     * Selects the table node when the connection has a last selected table, otherwise the database
     * node.
     */
    public void selectPathToVisible(ConnectionObject connectionObject) {
        if (connectionObject.getLastSelectedTb() != null)
            this.dbTree.setSelectedTb(connectionObject.getAlias(), connectionObject.getLastSelectedDb(), connectionObject.getLastSelectedTb());
        else
            this.dbTree.setSelectedDb(connectionObject.getAlias(), connectionObject.getLastSelectedDb());

    }

    public String getCurrentTbName() {
        return this.treeController.getCurrentTbName();
    }

    public String getCurrentDbName() {
        return this.treeController.getCurrentDbName();
    }

    public final void openDbWizard() {
        this.treeController.openDbWizard(getCurrentConnection());
    }

    public String getFilterText() {
        return this.treeController.getModel().getTreeSearchText();
    }

    public void filter() {
        this.treeController.getModel().filterTree();

    }

}
