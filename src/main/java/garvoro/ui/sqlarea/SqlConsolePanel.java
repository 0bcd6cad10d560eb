/*
 * Swing panel pairing an SQL text area, scrolled only vertically, with a toolbar above it. It
 * gives the toolbar and the frame access to the text area. It handles loading text files into the
 * area, saving its text through the main frame, clearing it, and passing a chosen SQL snippet on
 * only while a connection is open.
 */
package garvoro.ui.sqlarea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.toolbar.SqlConsoleToolbar;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.Msg;

public class SqlConsolePanel extends JPanel {
    private final MainJFrame parentFrame;
    private final SqlJTextArea sqlWindow;
    private final SqlConsoleToolbar sqlCnslBar;

    public SqlConsolePanel(MainJFrame parent) {
        super(new BorderLayout());

        parentFrame = parent;
        // The text area is built before the toolbar, which receives this panel.
        sqlWindow = new SqlJTextArea(parentFrame, this);

        this.add(new JScrollPane(sqlWindow, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

        sqlCnslBar = new SqlConsoleToolbar(this);
        this.add(sqlCnslBar, BorderLayout.NORTH);

    }

    public SqlJTextArea getSqlTextArea() {
        return this.sqlWindow;
    }

    public SqlConsoleToolbar getSqlConsoleToolbar() {
        return this.sqlCnslBar;
    }

    public MainJFrame getParentFrame() {
        return parentFrame;
    }

    public void setComponentSize(Dimension size) {
        this.setPreferredSize(size);
        this.setSize(size);
    }

    public Dimension getComponentSize() {
        return this.getSize();
    }

    public void resetFont() {
        sqlWindow.resetFontSize();
    }

    public void afterSelectingSqlMarkItem(String sqlText) {
        // Without a current connection the frame reports an error and the text area is left
        // unchanged.
        if (getParentFrame().getCurrentConnection() == null) {
            getParentFrame().handleException("Connection does not exists.");
            return;
        }

        sqlWindow.afterSelectingSqlMarkItem(sqlText);
    }

    public String getSelectedQueryFromArea() {
        return sqlWindow.getSelectedText2();
    }

    public void saveToFile() {
        // The localized name of this panel class is passed to the frame along with the text.
        parentFrame.saveTextToFile(sqlWindow.getText(), UiUtils.localize(SqlConsolePanel.class.getName()));
    }

    public void clear() {
        sqlWindow.setText("");
    }

    public void loadCnslFromFile() {
        // The chooser starts in the last used folder. Only an approved choice of an existing file
        // updates that folder and is read. Read errors are shown through the frame with the
        // exception's message.
        final JFileChooser fc = UiUtils.getFileChooser(JFileChooser.FILES_ONLY, Msg.getMessage(
                "Load '###' from file..", UiUtils.localize(SqlConsolePanel.class.getName())),
                                                             parentFrame.getApplicationSettings().getLastUsedFolder());
        addFileFilters(fc);

        int returnVal = fc.showOpenDialog(SqlConsolePanel.this);
        try {
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                if (file.exists()) {
                    parentFrame.updateLastUsedFolder(file);
                    readFromFile(file);
                }
            }
        } catch (IOException e) {
            parentFrame.handleException(e.getMessage());
        }
    }

    /**
     * Appends rather than replaces: a new line is started first, then each line is added back with
     * a newline, since readLine strips line terminators. FileReader decodes with the platform
     * default charset, and the reader is closed even when reading fails.
     */
    private void readFromFile(File file) throws IOException {
        BufferedReader buffRead = new BufferedReader(new FileReader(file));
        try {
            sqlWindow.appendNewLine();
            String line = null;
            while ((line = buffRead.readLine()) != null) {
                sqlWindow.append(line);
                sqlWindow.append("\n");
                sqlWindow.grabFocus();
            }
        } finally {
            buffRead.close();
        }
    }

    /**
     * Offers .sql, .dmp and .txt filters plus the all-files filter, with .sql preselected.
     */
    private void addFileFilters(JFileChooser fc) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter("sql files (.sql)", "sql");
        FileNameExtensionFilter filter2 = new FileNameExtensionFilter("dump files (.dmp)", "dmp");
        FileNameExtensionFilter filter3 = new FileNameExtensionFilter("text files (.txt)", "txt");

        fc.addChoosableFileFilter(filter);
        fc.addChoosableFileFilter(filter2);
        fc.addChoosableFileFilter(filter3);

        fc.setAcceptAllFileFilterUsed(true);
        fc.setFileFilter(filter);
    }
}
