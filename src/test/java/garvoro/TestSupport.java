package garvoro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;
import garvoro.ui.textarea.LogView;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommand;

/** Test helpers: the local MariaDB test server (127.0.0.1:3306, garvoro/garvoro) and running tasks to their end. */
public final class TestSupport {

    private TestSupport() {
    }

    public static ConnectionObject connectionObject(String alias) {
        ConnectionObject co = new ConnectionObject();
        co.setAlias(alias);
        co.setServer("127.0.0.1");
        co.setPort(3306);
        co.setUser("garvoro");
        co.setPassword("garvoro");
        return co;
    }

    /** A connected connection object with a new empty database {@code db} made current. */
    public static ConnectionObject freshDatabase(String db) throws GarvoRoException {
        ConnectionObject co = connectionObject("test");
        co.connect();
        sql(co, "drop database if exists `" + db + "`", "create database `" + db + "`", "use `" + db + "`");
        return co;
    }

    public static void sql(ConnectionObject co, String... sqls) throws GarvoRoException {
        for (String sql : sqls) {
            new SQLCommand(sql, co).execute();
        }
    }

    public static Object value(ConnectionObject co, String sql) throws GarvoRoException {
        Object v = new SQLCommand(sql, co).execute().getRows().get(0).get(0);
        return v == null ? null : v.toString();
    }

    /** Runs the task, waits for its end and for the GUI work its done() queued. */
    public static <T> T run(Task<T> task) throws Exception {
        CountDownLatch finished = new CountDownLatch(1);
        task.addPropertyChangeListener(e -> {
            if ("state".equals(e.getPropertyName()) && SwingWorker.StateValue.DONE.equals(e.getNewValue())) {
                finished.countDown();
            }
        });
        task.execute();
        if (!finished.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("task did not end: " + task.getName());
        }
        flushEdt();
        return task.isCancelled() ? null : task.get();
    }

    /** Waits (at most 30 s) until the condition holds, letting the GUI work queued so far run. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        flushEdt();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
            flushEdt();
        }
    }

    /** The first component of the given type inside the container. */
    public static <C extends Component> C find(Container root, Class<C> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                C found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button (or check box) with the action command inside the container, or null. */
    public static AbstractButton button(Container root, String command) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? button((Container) c, command) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the button with the action command inside the container, on the EDT. */
    public static void click(Container root, String command) throws Exception {
        onEdt(() -> button(root, command).doClick());
    }

    /** The names of the node's children. */
    public static List<String> children(DefaultMutableTreeNode node) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildAt(i).toString());
        }
        return names;
    }

    /** What the main window's log shows. */
    public static String log(MainJFrame frame) {
        return find(frame.getContentPane(), LogView.class).getText();
    }

    /** True when no task is shown in the main window's task area. */
    public static boolean idle(MainJFrame frame) {
        return ((Container) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH))
                .getComponentCount() == 0;
    }

    /** The tree node showing the given name, or null. */
    public static DefaultMutableTreeNode treeNode(MainJFrame frame, String name) {
        var nodes = ((DefaultMutableTreeNode) frame.getDbTree().getModel().getRoot()).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (name.equals(node.toString())) {
                return node;
            }
        }
        return null;
    }

    public static <T> T onEdt(Callable<T> code) throws Exception {
        FutureTask<T> f = new FutureTask<>(code);
        SwingUtilities.invokeAndWait(f);
        return f.get();
    }

    public static void onEdt(Runnable code) throws Exception {
        SwingUtilities.invokeAndWait(code);
    }

    public static void flushEdt() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }
}
