/*
 * Links the main frame, the tree model and the DbTree. It owns the DbTreeModel and receives the
 * tree through setTree, which the DbTree constructor calls, so tree is null before that. It turns
 * selections, expansions and popup-menu choices into tasks started by the frame. Inside its own
 * tasks, database calls run in executeInBackground and the tree is changed only in processResult.
 * Selecting a node records the current connection, database and table in the model and queries the
 * frame's table panes. Dumps and imports first ask for a file (and, for dumps, options) and then
 * hand off to command tasks.
 */
package garvoro.ui.dbtree;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import garvoro.cmd.sql.dom.ExportDumpAttrObj;
import garvoro.cmd.sql.dom.ImportDumpAttrObj;
import garvoro.cmd.sql.task.DisconnectTask;
import garvoro.cmd.sql.task.FilterTreeTask;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dialog.CreateDbWzrd;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.frame.action.DumpCommand;
import garvoro.ui.frame.action.ImportDumpCommand;
import garvoro.ui.panel.TablesViewPanel;
import garvoro.ui.panel.Task;
import garvoro.ui.task.TablePanelBaseTask.Tab;
import garvoro.ui.task.TablePanelQueryTask;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.exception.Msg;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.sql.SQLUtils;

/**
 * Holds the tree model and does what the user asks in the tree: connect, disconnect, load tables,
 * select a database or table, create a database, dump and import.
 */
public class DbTreeController {
    private final MainJFrame frame;
    private final DbTreeModel model = new DbTreeModel();
    private DbTree tree = null;

    public DbTreeController(MainJFrame frame) {
        this.frame = frame;
    }

    public DbTreeModel getModel() {
        return model;
    }

    public DbTree getTree() {
        return tree;
    }

    void setTree(DbTree tree) {
        this.tree = tree;
    }

    public ConnectionObject getConnectionObj(String alias) {
        // A connection is looked up by alias among the top-level nodes; null is returned when no
        // node has that text.
        TreePath path = tree.findPath(alias);
        return path == null ? null : ((ConnectionNode) path.getLastPathComponent()).getUserObject();
    }

    public String getCurrentDbName() {
        // Gives the last selected database of the current connection, or null when there is no
        // current connection.
        return model.getCurrentConnection() == null ? null : model.getCurrentConnection().getLastSelectedDb();
    }

    public String getCurrentTbName() {
        return model.getCurrentConnection() == null ? null : model.getCurrentConnection().getLastSelectedTb();
    }

    public void connect(ConnectionNode node) {
        // Connecting is handed to a FilterTreeTask built with the model's current filter and this
        // node.
        frame.addTaskPanelAndStart(new FilterTreeTask(frame, model.getFilter(), this, node, null, true, true));
    }

    /** Reloads the databases of the connection and the tables of its loaded databases, then its node. */
    public void refreshConnection(final ConnectionObject conn) {
        // The connection node's path is found before the task starts, and processResult uses it to
        // expand that same node.
        final TreePath path = tree.findPath(conn.getCurrentName());
        startTask(Msg.getMessage("Refreshing '###'.", conn.getCurrentName()), new Task<List<SQLCommandResult>>() {
            public List<SQLCommandResult> executeInBackground() throws GarvoRoException, SQLException {
                // Reloading and re-filtering run in the background, and the tree is rebuilt from
                // the updated model only in processResult.
                List<SQLCommandResult> res = model.refreshConnection(conn, false, true, false);
                model.filterTree();
                return res;
            }

            public void processResult(List<SQLCommandResult> res) {
                frame.logGuiSql(res);
                // Rebuilding comes before expanding, so the last selected database reopens
                // together with those that were open before.
                tree.refreshAfterModelChanges(conn.getCurrentName(), conn.getLastSelectedDb());
                tree.expandExpanded((ConnectionNode) path.getLastPathComponent());
            }

            public void afterTaskCancelation() {
            }
        });
    }

    /** Loads the tables of the database into the model and the node. */
    public void refreshDbNode(DatabaseNode node) {
        final ConnectionObject conn = node.getConnectionObj();
        final String db = node.getDatabaseName();
        startTask(Msg.getMessage("Loading tables of '###'.", db), new Task<List<SQLCommandResult>>() {
            public List<SQLCommandResult> executeInBackground() throws GarvoRoException {
                List<SQLCommandResult> res = new ArrayList<SQLCommandResult>();
                // The connection switches to the database first, so the table listing that follows
                // belongs to it. The database is marked loaded only after both commands return.
                res.add(SQLUtils.changeDb(conn, db));
                res.add(SQLUtils.showTables(conn));
                conn.setDatabaseLoaded(db, true);
                return res;
            }

            public void processResult(List<SQLCommandResult> res) {
                frame.logGuiSql(res);
                // The second result holds the table names. The model keeps the full list, while
                // the node receives only the names that pass the current filter.
                List<String> tables = CollectionUtils.getResultAsStringList(res.get(1).getRows());
                model.updateTablesToConObj(conn, db, tables);
                tree.updateTablesToDbNode(conn, db, model.filterObjects(tables));
            }

            public void afterTaskCancelation() {
            }
        });
    }

    private void startTask(String name, Task<?> task) {
        // The task's name is set before the frame starts it.
        task.setName(name);
        frame.addTaskPanelAndStart(task);
    }

    /** The selected node becomes the current selection; a database shows its tables, a table its content. */
    void nodeSelected(DefaultMutableTreeNode node) {
        TablesViewPanel tabs = frame.getTablesViewPanel();
        Map<Tab, Object> panes = new HashMap<Tab, Object>();
        // The tables pane is always queried; a table node also adds the description and content
        // panes.
        panes.put(Tab.TABLES, tabs.getTablesPane());
        if (node instanceof ConnectionNode) {
            ConnectionObject conn = ((ConnectionNode) node).getUserObject();
            // A closed connection changes nothing. An open one becomes current with the database
            // and table it remembers.
            if (!conn.isConnectionClosed())
                model.setCurrentConnection(conn, conn.getLastSelectedDb(), conn.getLastSelectedTb());
        } else if (node instanceof DatabaseNode) {
            DatabaseNode dbNode = (DatabaseNode) node;
            model.setCurrentConnection(dbNode.getConnectionObj(), dbNode.getDatabaseName());
            // A database with no table nodes gets its tables loaded, just as when it is expanded.
            if (dbNode.getChildCount() == 0)
                refreshDbNode(dbNode);
            tabs.setSelectedTab(TablesViewPanel.TABLES.TABLES);
            frame.addTaskPanelAndStart(new TablePanelQueryTask(frame, panes, dbNode.getConnectionObj(), false, null));
        } else if (node.getParent() instanceof DatabaseNode) {
            DatabaseNode dbNode = (DatabaseNode) node.getParent();
            model.setCurrentConnection(dbNode.getConnectionObj(), dbNode.getDatabaseName(), node.toString());
            // The model's new current selection is passed to the tree panel.
            frame.getTreePanel().updateTreeSelection(model.getCurrentSelection());
            panes.put(Tab.TABLE_DESC, tabs.getTabDescPane());
            panes.put(Tab.TABLE_CONTENT, tabs.getTabDataPane());
            // another table: its data start on the first page, unsorted, in the default encoding
            tabs.getTabDataPane().clear();
            tabs.getTabDataPane().setFromLimit(0);
            frame.addTaskPanelAndStart(new TablePanelQueryTask(frame, panes, dbNode.getConnectionObj(), false, null));
        }
    }

    /** The popup menu of the node, null for the root. */
    JPopupMenu getPopupMenu(DefaultMutableTreeNode node) {
        JPopupMenu menu = new JPopupMenu();
        if (node instanceof ConnectionNode) {
            ConnectionNode connNode = (ConnectionNode) node;
            // Connect is enabled only on a closed connection; disconnect and create database are
            // enabled only on an open one.
            boolean closed = connNode.getUserObject().isConnectionClosed();
            addMenuItem(menu, "dbtree.connect", closed, new Runnable() {
                public void run() {
                    connect(connNode);
                }
            });
            addMenuItem(menu, "dbtree.disconnect", !closed, new Runnable() {
                public void run() {
                    frame.addTaskPanelAndStart(new DisconnectTask(connNode, frame, DbTreeController.this));
                }
            });
            addMenuItem(menu, "dbtree.createDb", !closed, new Runnable() {
                public void run() {
                    openDbWizard(connNode.getUserObject());
                }
            });
        } else if (node instanceof DatabaseNode) {
            DatabaseNode dbNode = (DatabaseNode) node;
            // Database and table items are always enabled. A table dump is a database dump
            // narrowed to that table's name.
            addMenuItem(menu, "dbtree.dumpDb", true, new Runnable() {
                public void run() {
                    dump(dbNode, null);
                }
            });
            addMenuItem(menu, "dbtree.importDump", true, new Runnable() {
                public void run() {
                    importDump(dbNode);
                }
            });
        } else if (node.getParent() instanceof DatabaseNode) {
            addMenuItem(menu, "dbtree.dumpTb", true, new Runnable() {
                public void run() {
                    dump((DatabaseNode) node.getParent(), node.toString());
                }
            });
        } else {
            return null;
        }
        return menu;
    }

    private void addMenuItem(JPopupMenu menu, String key, boolean enabled, Runnable action) {
        // The item text comes from the localization key, and the Runnable runs when the item is
        // chosen.
        JMenuItem item = UiUtils.createMenuItem(key, null, enabled);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                action.run();
            }
        });
        menu.add(item);
    }

    public void openDbWizard(ConnectionObject conn) {
        try {
            // A null connection gives the wizard a null name. A GarvoRoException while building
            // the dialog goes to the frame's handler.
            new CreateDbWzrd(frame, conn == null ? null : conn.getCurrentName(), this).setVisible(true);
        } catch (GarvoRoException e) {
            frame.handleException(e);
        }
    }

    /** Asks for the file and the options, then dumps the database (or its table tb) in a task. */
    private void dump(DatabaseNode dbNode, String tb) {
        // The proposed file name uses the table for a table dump (e.g. orders.sql) and the
        // database otherwise (e.g. shop.sql).
        String name = tb == null ? dbNode.getDatabaseName() : tb;
        File file = chooseFile(Msg.getMessage("Dump '###' to file..", name), name + ".sql");
        if (file == null)
            return;
        JCheckBox drop = UiUtils.createCheckBox("dump.dropTb", true);
        JCheckBox create = UiUtils.createCheckBox("dump.createTb", false);
        // The list holds every charset the JVM offers, sorted by name because availableCharsets is
        // a sorted map. The empty first entry means the default and becomes null below.
        Vector<String> encodings = new Vector<String>(Charset.availableCharsets().keySet());
        encodings.add(0, "");
        JComboBox<String> encoding = new JComboBox<String>(encodings);
        JComboBox<String> compress = new JComboBox<String>(new String[] { "None", "Gzip", "Zip" });
        // Two-column grid: the two check boxes share the first row, and each later row is a label
        // followed by its combo box.
        JPanel options = new JPanel(new GridLayout(0, 2, 5, 5));
        options.add(drop);
        options.add(create);
        options.add(UiUtils.createLabel("dump.encoding", encoding));
        options.add(encoding);
        options.add(UiUtils.createLabel("dump.compress", compress));
        options.add(compress);
        // Any answer but OK, including closing the dialog, ends the dump even though a file was
        // already chosen.
        if (JOptionPane.showConfirmDialog(frame, options, name, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        String enc = (String) encoding.getSelectedItem();
        ExportDumpAttrObj attrs = new ExportDumpAttrObj(tb, drop.isSelected(), create.isSelected(),
                enc.isEmpty() ? null : enc, (String) compress.getSelectedItem());
        // The dump always targets the node's database; a non-null table name in attrs narrows it
        // to one table.
        frame.addTaskPanelAndStart(new DumpCommand(dbNode.getConnectionObj(), attrs, dbNode.getDatabaseName(),
                file.getAbsolutePath(), frame));
    }

    private void importDump(DatabaseNode dbNode) {
        // Passing no proposed name makes chooseFile show an open dialog instead of a save dialog.
        File file = chooseFile(Msg.getMessage("Import dump into '###'..", dbNode.getDatabaseName()), null);
        if (file != null)
            frame.addTaskPanelAndStart(new ImportDumpCommand(dbNode.getConnectionObj(), new ImportDumpAttrObj(file),
                    frame, this, dbNode));
    }

    /** A file chosen in the last used folder (to save when a file name is proposed), null when cancelled. */
    private File chooseFile(String title, String proposed) {
        JFileChooser fc = UiUtils.getFileChooser(JFileChooser.FILES_ONLY, title,
                frame.getApplicationSettings().getLastUsedFolder());
        // The proposed name is placed in the chooser's starting folder.
        if (proposed != null)
            fc.setSelectedFile(new File(fc.getCurrentDirectory(), proposed));
        int res = proposed != null ? fc.showSaveDialog(frame) : fc.showOpenDialog(frame);
        if (res != JFileChooser.APPROVE_OPTION)
            return null;
        // The chosen file is passed to the frame to update the last used folder before it is
        // returned.
        frame.updateLastUsedFolder(fc.getSelectedFile());
        return fc.getSelectedFile();
    }
}
