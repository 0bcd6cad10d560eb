/*
 * Checks how the main window is built, its preferences and its saved layout, using several
 * MainJFrame instances that read the same user files. The settings and connections files are
 * deleted before every test, so a later window in a test sees only what an earlier one saved. All
 * windows made by frame() are disposed afterwards.
 */
package garvoro.ui.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import garvoro.TestSupport;
import garvoro.ui.dialog.PreferJDialog;
import garvoro.ui.toolbar.AbstractToolbar;
import garvoro.ui.toolbar.MainToolbar;
import garvoro.utils.GarvoRoUtil;

class MainJFrameTest {

    private final List<MainJFrame> frames = new ArrayList<>();

    @BeforeEach
    void clean() {
        GarvoRoUtil.getUserFile("settings.properties").delete();
        GarvoRoUtil.getUserFile("connections.properties").delete();
    }

    @AfterEach
    void dispose() {
        frames.forEach(MainJFrame::dispose);
    }

    private MainJFrame frame() {
        MainJFrame frame = new MainJFrame();
        frames.add(frame);
        return frame;
    }

    /**
     * Collects depth first and keeps descending into matching components too, so nested matches
     * are included in tree order.
     */
    private static <C extends Component> List<C> all(Container root, Class<C> type, List<C> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                all((Container) c, type, found);
            }
        }
        return found;
    }

    /** the main window opens quietly, every toolbar shows its buttons, each naming a method; tabs have texts */
    @Test
    void mainWindowOpensWithAllToolbarButtons() throws Exception {
        MainJFrame frame = frame();
        List<AbstractToolbar> toolbars = all(frame.getContentPane(), AbstractToolbar.class, new ArrayList<>());
        assertEquals(3, toolbars.size()); // main, SQL console, table data
        for (AbstractToolbar toolbar : toolbars) {
            String key = toolbar.getClass().getName();
            // The property named after the toolbar class lists its buttons as semicolon-separated
            // tokens, and separator entries give no button.
            List<String> tokens = new ArrayList<>(List.of(frame.getProperty(key).split(";")));
            tokens.removeIf("separator"::equals);
            List<JButton> buttons = new ArrayList<>(); // its own buttons, not those inside its combo boxes
            // Only direct children count, so buttons inside combo boxes don't add to the number.
            for (Component c : toolbar.getComponents()) {
                if (c instanceof JButton) {
                    buttons.add((JButton) c);
                }
            }
            assertEquals(tokens.size(), buttons.size(), key);
            for (String token : tokens) {
                // Each definition is split on semicolons: field 0 is the button text and field 2
                // the handler, which getMethod must find taking an ActionEvent or it throws.
                String[] def = toolbar.resolveProperty(key + "." + token).split(";");
                assertNotNull(toolbar.getClass().getMethod(def[2], ActionEvent.class));
                assertTrue(buttons.stream().anyMatch(b -> b.getText().equals(def[0])));
            }
        }
        JTabbedPane tabs = TestSupport.find(frame.getTablesViewPanel(), JTabbedPane.class);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A title that still starts with the key prefix means no text was found for that key.
            assertFalse(tabs.getTitleAt(i).startsWith("tablesViewPanel."), tabs.getTitleAt(i));
        }
        // An empty log shows that nothing was reported while the window was built.
        assertEquals("", TestSupport.log(frame));
    }

    /** preferences saved by the dialog apply at once and after a restart; so does the last used folder */
    @Test
    void preferencesAndLastFolderSurviveRestart() throws Exception {
        MainJFrame frame = frame();
        PreferJDialog prefs = new PreferJDialog(frame);
        // The first spinner sets the SQL area's font size, as the check after save shows.
        TestSupport.find(prefs.getContentPane(), JSpinner.class).setValue(18);
        JCheckBox rowColor = TestSupport.find(prefs.getContentPane(), JCheckBox.class); // striped rows, first box
        assertTrue(rowColor.isSelected());
        rowColor.setSelected(false);
        // save applies the change to the open window at once, before any restart.
        prefs.save();
        assertEquals(18, frame.getSqlConsolePanel().getSqlTextArea().getFont().getSize());

        MainJFrame second = frame();
        assertEquals(18, second.getApplicationSettings().getAreaFontSize());
        assertFalse(second.getApplicationSettings().showTableRowColor());
        assertEquals(18, second.getSqlConsolePanel().getSqlTextArea().getFont().getSize());
        File folder = new File("target/home/exports");
        // Given a file, the window keeps its parent folder as the last used one; the third window
        // reads target/home/exports back.
        second.updateLastUsedFolder(new File(folder, "data.csv"));

        ApplicationSettings third = frame().getApplicationSettings();
        assertEquals(folder, third.getLastUsedFolder());
        assertEquals(18, third.getAreaFontSize());
    }

    /** "save layout" keeps the window bounds and the pane sizes for the next start */
    @Test
    void savedLayoutIsRestored() throws Exception {
        MainJFrame frame = frame();
        frame.setBounds(30, 40, 900, 640);
        frame.setVisible(true);
        TestSupport.flushEdt();
        List<JSplitPane> splits = all(frame.getContentPane(), JSplitPane.class, new ArrayList<>());
        // Dividers in depth-first order: first the tree against the right side, then the console
        // against the results.
        splits.get(0).setDividerLocation(310); // tree | right side
        splits.get(1).setDividerLocation(260); // console / results
        frame.validate();
        TestSupport.flushEdt();
        // The save layout button is found by its action command svLayt among all buttons of the
        // main toolbar.
        for (JButton b : all(TestSupport.find(frame.getContentPane(), MainToolbar.class), JButton.class, new ArrayList<>())) {
            if ("svLayt".equals(b.getActionCommand())) {
                b.doClick();
            }
        }

        MainJFrame again = frame();
        // Bounds are restored as the window is constructed, while the pane sizes are only compared
        // once it is visible and laid out, hence the flush.
        assertEquals(new Rectangle(30, 40, 900, 640), again.getBounds());
        again.setVisible(true);
        TestSupport.flushEdt();
        assertEquals(frame.getTreePanel().getSize(), again.getTreePanel().getSize());
        assertEquals(frame.getSqlConsolePanel().getSize(), again.getSqlConsolePanel().getSize());
    }
}
