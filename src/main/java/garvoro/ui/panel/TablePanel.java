/*
 * Base for the grid panels: wraps a table in a scroll pane with a narrow list on its left that
 * numbers the rows, and forwards errors, messages and connection lookups to the main frame. The
 * row-number list copies no data; its model asks the table for the row count whenever it is
 * queried, so the list needs only a repaint or revalidate when rows change. Clicking a number
 * copies the list selection to the table, and setSelectedRows sets the list's selection from
 * outside. It can also export every row as delimited text to a file.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.MyTable;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.gui.LogMessage;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommandResult;

public abstract class TablePanel extends JPanel {

    /**
     * The table shown here; subclasses narrow its type by overriding getContent.
     */
    protected MyTable content;
    protected JList<Integer> rowHeader; // tenka lista na prikreslovani cisel radku v items

    protected MainJFrame parentFrame;

    protected List<Integer> selectedIndexes = null;

    public TablePanel(final MainJFrame parentFrame, MyTable content) {
        super(new BorderLayout());
        this.parentFrame = parentFrame;
        this.content = content;
        // vytvorim list pro cisla radku pro tabulku
        @SuppressWarnings("serial")
        ListModel<Integer> rowModel = new AbstractListModel<Integer>() {
            @Override
            public int getSize() {
                // The size follows the table live, and the model fires no change events, so added
                // or removed rows appear after a repaint or revalidate.
                return getContent().getRowCount(); // vraci pocet radku v tabulce
            }

            @Override
            public Integer getElementAt(int i) {
                return i + 1; // dle zadaneho indexu vracim ze seznamu hodnotu dle indexu +1 (zobrazuju tak 1,2,3,...n)
                // nikdy bych nemel dat i odkazovat na hodnotu mensi nez 1 protoze pocitam od 1, ale kdyz to udela
                // byla by chyba..
            }
        };
        rowHeader = new JList<>(rowModel);
        // Fixed width, so the column does not resize as numbers grow.
        rowHeader.setFixedCellWidth(50);
        // rowHeader musi mit stejnou vysku radku jako ma content tabulka
        rowHeader.setFixedCellHeight(getContent().getRowHeight());
        rowHeader.setCellRenderer(new TablePanelRowHeaderRenderer(getContent().getTableHeader()));
        rowHeader.setSelectedIndex(2);
        rowHeader.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The list's selection is copied to the table and focus moves there, so keyboard
                // actions then act on the table.
                int[] selected = rowHeader.getSelectedIndices();
                // pokud kliknu na odpovidajici radek v rowheader(JList) pak to musim nastavit i do tabulky
                getContent().setSelectedIndicies(selected);
                getContent().requestFocus();
            }
        });

        // dam do scrollu content
        JScrollPane scrollPane;
        // Both scroll bars are always shown; the number list sits in the row-header slot, so it
        // scrolls vertically with the table but stays in place horizontally.
        scrollPane = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setWheelScrollingEnabled(true);
        scrollPane.setRowHeaderView(rowHeader);

        // samo panel pridam prave jen scrollPane
        add(scrollPane, BorderLayout.CENTER);
        // Gives the table a back-reference to this panel once the panel is fully built.
        this.content.setFrame(this);
    }

    public MainJFrame getParentFrame() {
        return this.parentFrame;
    }

    public void setSelectedRows(int[] rows) {
        rowHeader.setSelectedIndices(rows);
        rowHeader.repaint();
    }

    public MyTable getContent() {
        return content;
    }

    public ConnectionObject getCurrentConnection() {
        return parentFrame.getCurrentConnection();
    }

    public void handleException(GarvoRoException exc) {
        parentFrame.handleException(exc);
    }

    protected void setSelection(int index) {
        // An index past the end is ignored, though revalidate still runs; index 4, for example,
        // needs at least 5 rows. Otherwise the row is selected in both the list and the table.
        if (getContent().getRowCount() > index) {
            rowHeader.setSelectedIndex(index);
            getContent().setRowSelectionInterval(index, index);
            getContent().requestFocus();
        }
        revalidate();
    }

    public void writeTableContentDelimToFile(File file, String columnDelimeter, String stringDelimeter, boolean withColNames, String encoding) throws IOException {
        // Writes nothing and creates no file when there are no rows.
        if (getContent() != null && getContent().getRowCount() > 0) {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                OutputStreamWriter fileWriter = null;
                // Without an encoding, the writer uses the platform's default charset.
                if (encoding != null) {
                    fileWriter = new OutputStreamWriter(fileOutputStream, encoding);
                } else {
                    fileWriter = new OutputStreamWriter(fileOutputStream);
                }

                if (withColNames) {
                    // The header line ends with a delimiter after the last name, e.g. a;b; when
                    // the delimiter is ';'.
                    StringBuilder sb = new StringBuilder();
                    List<String> colNames = getContent().getColNames();
                    for (String colName : colNames) {
                        sb.append(colName).append(columnDelimeter);
                    }
                    fileWriter.write(sb.toString());
                    fileWriter.write("\n");
                }

                // Rows are joined by \n with no newline after the last one; the table formats each
                // line from both delimiters and the encoding.
                for (int i = 0; i < getContent().getRowCount(); i++) {
                    // radky tabulky oddelene
                    if (i != 0) {
                        fileWriter.write("\n");
                    }
                    fileWriter.write(getContent().getLineAsString(i, columnDelimeter, stringDelimeter, encoding));
                }
                // Closing the writer flushes buffered text; the stream is closed in finally even
                // when writing fails.
                fileWriter.close();
            } finally {
                fileOutputStream.close();
            }
        }
    }

    public void clear() {
        getContent().clear();
        finishTable();
    }

    private void finishTable() {
        getContent().finishTable();
    }

    /**
     * Needed after the row count changes, since the list model sends no change events of its own.
     */
    protected void repaintHeader() {
        rowHeader.repaint();
        rowHeader.revalidate();
        repaint();
    }

    public JList<Integer> getRowHeader() {
        return rowHeader;
    }

    public void handleMessages(List<LogMessage> msgs) {
        for (LogMessage msg : msgs) {
            this.getParentFrame().logMessage(msg);
        }
    }

    /**
     * The base default is false; SortableTablePanel reads the application setting instead.
     */
    public boolean keepColsSettings() {
        return false;
    }

    public final void setFromSqlCommandResult(SQLCommandResult result) {
        getContent().setFromSqlCommandResult(result);
    }

}
