/*
 * Builds the main window and serves as the hub that panels and dialogs call back into. The
 * constructor loads the user settings into settingsProps, builds the tree, result tabs and SQL
 * console, nests them in split panes, restores their sizes from layout keys, and finally fills the
 * tree. All settings live in one Properties object wrapped by the shared ApplicationSettings, so a
 * setter only changes memory until saveSettings or saveLayout writes the file. Running tasks
 * appear in the bottom area, and their outcomes, errors included, are written to the log view.
 */
package garvoro.ui.frame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dialog.ConnectionsJDialog;
import garvoro.ui.dialog.CreateTableWzrd;
import garvoro.ui.panel.TablesViewPanel;
import garvoro.ui.panel.Task;
import garvoro.ui.panel.TreePanel;
import garvoro.ui.sqlarea.SQLMeta;
import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.ui.task.TablePanelBaseTask.Tab;
import garvoro.ui.task.TablePanelQueryTask;
import garvoro.ui.textarea.LogView;
import garvoro.ui.toolbar.MainToolbar;
import garvoro.utils.GarvoRoUtil;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.exception.Msg;
import sk.ralrevik.gui.LogMessage;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommandResult;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.sql.StringObject;
import sk.ralrevik.utils.FileUtils;

/**
 * Main window: tree left; SQL console, result tabs and log right; running tasks below.
 */
public class MainJFrame extends AbstractJFrame {
    /**
     * The same user file name is used for loading in the constructor and for storing in
     * saveSettings, so both read and write one file.
     */
    private static final String SETTINGS = "settings.properties";

    /**
     * Loaded once per frame and handed out by getKBSProperties. If the resource cannot be read, an
     * UncheckedIOException escapes from construction.
     */
    private final Properties kbsProperties = loadProperties("garvoro/kbs.properties");
    private final Properties settingsProps = new Properties();
    /**
     * ApplicationSettings wraps settingsProps itself, so whatever the constructor puts into
     * settingsProps is what the getters read.
     */
    private final ApplicationSettings settings = new ApplicationSettings(settingsProps);
    /**
     * Field initializers run before the constructor body, so the log exists by the time
     * handleException writes to it during settings loading.
     */
    private final LogView logView = new LogView(this, "log");
    /**
     * Holds one small panel per running task; addTaskPanelAndStart adds and later removes them.
     */
    private final JPanel taskArea = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final TreePanel treePanel;
    private final TablesViewPanel tablesView;
    private final SqlConsolePanel sqlConsole;

    public MainJFrame() {
        super();
        setTitle("GarvoRo");
        try {
            // The file is merged into the existing final object with putAll, because settings
            // already wraps that object. If loading fails, the error is logged, settingsProps
            // stays empty, and every getter and layout key falls back to its default.
            settingsProps.putAll(GarvoRoUtil.loadUserProperties(SETTINGS));
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
        // The panels are built after the settings are loaded and receive this frame for their
        // callbacks.
        treePanel = new TreePanel(this);
        tablesView = new TablesViewPanel(this);
        sqlConsole = new SqlConsolePanel(this);

        // The nesting puts tables above the log; then the console above that pair; then, below,
        // the tree left of everything.
        JSplitPane results = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablesView, new JScrollPane(logView));
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sqlConsole, results);
        getContentPane().add(new MainToolbar(this), BorderLayout.NORTH);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, right), BorderLayout.CENTER);
        getContentPane().add(taskArea, BorderLayout.SOUTH);
        setJMenuBar(createMenuBar());
        // This runs after the panels exist, because it sizes them, and before the window is shown.
        restoreLayout();

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // JFrame runs window listeners before applying EXIT_ON_CLOSE, so connections are closed
        // before the JVM exits. A failure is only logged, and the exit still proceeds.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    treePanel.disconnectAll();
                } catch (GarvoRoException ex) {
                    handleException(ex);
                }
            }
        });
        try {
            // The tree is filled last, once the window is assembled, so any error can be logged.
            treePanel.init();
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
    }

    public static void main(String[] args) {
        // Builds and shows the frame on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MainJFrame().setVisible(true);
            }
        });
    }

    private JMenuBar createMenuBar() {
        // The File menu has two save items, each delegating to the tables view.
        JMenu menu = new JMenu(UiUtils.localize("menu.file"));
        JMenuItem item = UiUtils.createMenuItem("menu.saveTableData", null, true);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tablesView.saveResultsFromTablePane();
            }
        });
        menu.add(item);
        item = UiUtils.createMenuItem("menu.saveQueryResult", null, true);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tablesView.saveResultsFromQueryPane();
            }
        });
        menu.add(item);
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        return bar;
    }

    // layout --------------------------------------------------------------
    private int[] layoutValues(String key, String dflt) {
        // Parses a comma-separated list of ints, so "50,50,1300,750" becomes {50, 50, 1300, 750}.
        // A stored value wins over dflt, and a non-numeric part throws NumberFormatException to
        // the caller.
        String[] parts = settingsProps.getProperty(key, dflt).split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    private Dimension getLayoutSize(String key, String dflt) {
        int[] size = layoutValues(key, dflt);
        // Uses the first two values as width and height, so "250,600" becomes 250 by 600. The
        // value needs at least two parts.
        return new Dimension(size[0], size[1]);
    }

    private void setLayoutSize(String key, Dimension size) {
        // Writes "width,height", the same format getLayoutSize reads, so sizes round-trip.
        settingsProps.setProperty(key, size.width + "," + size.height);
    }

    private void restoreLayout() {
        int[] b = layoutValues("layout.frame", "50,50,1300,750");
        // The four values are x, y, width and height of the frame.
        setBounds(b[0], b[1], b[2], b[3]);
        treePanel.setComponentSize(getLayoutSize("layout.tree", "250,600"));
        sqlConsole.setComponentSize(getLayoutSize("layout.console", "1030,200"));
        tablesView.setComponentSize(getLayoutSize("layout.tables", "1030,320"));
    }

    public void saveLayout() {
        Rectangle b = getBounds();
        // Uses the same keys restoreLayout reads. The final saveSettings also writes any
        // non-layout settings changed since the last save.
        settingsProps.setProperty("layout.frame", b.x + "," + b.y + "," + b.width + "," + b.height);
        setLayoutSize("layout.tree", treePanel.getSize());
        setLayoutSize("layout.console", sqlConsole.getComponentSize());
        setLayoutSize("layout.tables", tablesView.getComponentSize());
        saveSettings();
    }

    // settings ------------------------------------------------------------
    public ApplicationSettings getApplicationSettings() {
        return settings;
    }

    public void saveSettings() {
        try {
            // Writes the whole settingsProps. On failure the error is logged, and the in-memory
            // values are kept.
            GarvoRoUtil.storeUserProperties(SETTINGS, settingsProps);
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
    }

    public void updateLastUsedFolder(File file) {
        // A directory is stored as it is, and a file is replaced by its parent, so
        // "data/out/q.sql" records "data/out".
        settings.setLastUsedFolder(file.isDirectory() ? file : file.getParentFile());
        saveSettings();
    }

    public Properties getKBSProperties() {
        return kbsProperties;
    }

    // panels --------------------------------------------------------------
    public TreePanel getTreePanel() {
        return treePanel;
    }

    public DbTree getDbTree() {
        return treePanel.getDbTree();
    }

    public TablesViewPanel getTablesViewPanel() {
        return tablesView;
    }

    public SqlConsolePanel getSqlConsolePanel() {
        return sqlConsole;
    }

    public ConnectionObject getCurrentConnection() {
        return treePanel.getCurrentConnection();
    }

    public void refreshTree() throws GarvoRoException {
        treePanel.init();
    }

    public void clearAllTabTabs() {
        tablesView.clearAllTabTabs();
    }

    public void clearSearchSqlField() {
        sqlConsole.getSqlConsoleToolbar().clearSearchText();
    }

    public List<String> getColNamesOfCurrentTable() {
        return tablesView.getColNamesOfCurrentTable();
    }

    /** charset of the current table (its collation up to the first '_'); MySQL's utf8* is Java's UTF-8 */
    public String getTableCharset() {
        String collation = tablesView.getTableCollation(treePanel.getCurrentTbName());
        // Takes the collation part before the first '_', so "utf8mb4_general_ci" gives "utf8mb4".
        // Returns null when the tables view reports no collation for the current table.
        return collation == null ? null : StringObject.javaCharsetName(collation.split("_")[0]);
    }

    public void manageConnections() {
        try {
            new ConnectionsJDialog(this).setVisible(true);
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
    }

    public void crtTbl(Object o) {
        new CreateTableWzrd(this).setVisible(true);
    }

    // tasks ---------------------------------------------------------------
    /** shows the task in the task area and runs it; what it reports goes to the log */
    public void addTaskPanelAndStart(final Task<?> task) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // A null name becomes empty; otherwise it is trimmed and newlines become spaces, so
        // "SELECT *\nFROM t " shows as "SELECT * FROM t".
        final String name = task.getName() == null ? "" : task.getName().trim().replace('\n', ' ');
        panel.add(new JLabel(name));
        JButton cancel = UiUtils.createButton("task.cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only asks the task to cancel; the panel is removed later by the "state" case
                // below.
                task.cancel(true);
            }
        });
        panel.add(cancel);
        taskArea.add(panel);
        taskArea.revalidate();
        // The listener is registered before execute so no event from the run is missed.
        task.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                switch (evt.getPropertyName()) {
                case Task.TASK_EXCEPTION:
                    handleException((Exception) evt.getNewValue());
                    break;
                case Task.TASK_DONE:
                    logMessage(Msg.getMessage("Done: ### ###", name, task.getTime()));
                    break;
                case Task.TASK_CANCELED:
                    logMessage(Msg.getMessage("Canceled: ###", name));
                    break;
                case "state":
                    // The panel goes away on every outcome, whether the task finished, was
                    // canceled or failed. Revalidate and repaint are needed because removing a
                    // component alone does not re-lay out the area.
                    if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
                        taskArea.remove(panel);
                        taskArea.revalidate();
                        taskArea.repaint();
                    }
                    break;
                default:
                }
            }
        });
        task.execute();
    }

    public void addSqlConsoleTask(List<SQLMeta> sqls) {
        // Results go to the SQL query tab, and the connection is whatever is current at the moment
        // of the call.
        Map<Tab, Object> panes = new HashMap<Tab, Object>();
        panes.put(Tab.SQL_QUERY, tablesView.getTabFromSqlPane());
        addTaskPanelAndStart(new TablePanelQueryTask(this, panes,
                getCurrentConnection(), false, sqls));
    }

    public void addUpdateTbTask(ConnectionObject conn, List<String> sqls, String encoding) {
        // Each statement is wrapped in its own SQLMeta, in order. The results go to the table
        // content tab and run on the given connection.
        List<SQLMeta> metas = new ArrayList<>();
        for (String sql : sqls) {
            metas.add(new SQLMeta(sql));
        }
        Map<Tab, Object> panes = new HashMap<Tab, Object>();
        panes.put(Tab.TABLE_CONTENT, tablesView.getTabDataPane());
        addTaskPanelAndStart(new TablePanelQueryTask(this, panes,
                conn, false, metas));
    }

    public void addRefreshDbOrTable(ConnectionObject conn, boolean isDb) {
        treePanel.getTreeController().refreshConnection(conn);
    }

    // log -----------------------------------------------------------------
    public void logMessage(String message) {
        logView.log(message);
    }

    public void logMessage(LogMessage message) {
        logMessage(message.getMessage());
    }

    public void logErr(List<LogMessage> messages) {
        // Logs each message in list order.
        for (LogMessage message : messages) {
            logMessage(message);
        }
    }

    public void logErr(SQLException ex) {
        logMessage(SQLUtils.sqlExToString(ex));
    }

    public void logGuiSql(SQLCommandResult result) {
        logMessage(Msg.getMessage("### [### ms]", result.getSql(), result.getTime()));
    }

    public void logGuiSql(List<SQLCommandResult> results) {
        for (SQLCommandResult result : results) {
            logGuiSql(result);
        }
    }

    @Override
    public void handleException(String message) {
        logMessage(message);
    }

    @Override
    public void handleException(Exception ex) {
        // Unwraps exactly one level, so an ExecutionException wrapping an SQLException logs the
        // SQLException's message. A message-less exception falls back to toString, which gives its
        // class name.
        Throwable t = ex instanceof InvocationTargetException || ex instanceof ExecutionException ? ex.getCause() : ex;
        logMessage(t.getMessage() != null ? t.getMessage() : t.toString());
    }

    public void handleException(String source, Exception ex) {
        // Prefixes the message with its source, separated by a colon.
        logMessage(Msg.getMessage("###: ###", source, ex.getMessage()));
    }

    public void saveTextToFile(String text, String title) {
        // The chooser opens in the last used folder, or the default location when none was ever
        // saved.
        JFileChooser fc = UiUtils.getFileChooser(JFileChooser.FILES_ONLY, Msg.getMessage("Save '###' to file..", title),
                settings.getLastUsedFolder());
        // Nothing happens if the dialog is canceled.
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            try {
                // If writing fails, the folder is not updated and no saved message is logged.
                FileUtils.writeToFile(file, text);
                updateLastUsedFolder(file);
                logMessage(Msg.getMessage("Data saved to file: ###.", file.getPath()));
            } catch (IOException ex) {
                handleException(ex);
            }
        }
    }
}
