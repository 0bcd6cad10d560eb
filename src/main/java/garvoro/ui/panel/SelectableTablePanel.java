/*
 * Wraps a JTable in a scroll pane with a numbered row header that shares the table's selection, so
 * clicking a number selects its row. One public constructor adds double-click editing through an
 * ISelectableTableSupport; the other gives a ConnAttributeTable a reference back to this panel.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import garvoro.ui.table.ConnAttributeTable;
import garvoro.ui.table.ConnectionsTable;

/**
 * Table with row numbers and single row selection.
 */
public class SelectableTablePanel extends JPanel {

    private final JTable table;
    private final JList<Integer> rowHeader;

    public SelectableTablePanel(final ISelectableTableSupport support, final ConnectionsTable table) {
        this((JTable) table);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // rowAtPoint gives -1 below the last row, so a double-click on empty space starts
                // no edit.
                int row = table.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row != -1) {
                    support.startEditAction(row);
                }
            }
        });
    }

    public SelectableTablePanel(final ConnAttributeTable table) {
        this((JTable) table);
        table.setPanel(this);
    }

    private SelectableTablePanel(final JTable table) {
        super(new BorderLayout());
        this.table = table;
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The size is read live from the table, and numbers are 1-based, so row 0 shows 1.
        rowHeader = new JList<>(new AbstractListModel<Integer>() {
            @Override
            public int getSize() {
                return table.getRowCount();
            }

            @Override
            public Integer getElementAt(int i) {
                return i + 1;
            }
        });
        rowHeader.setFixedCellWidth(30);
        // The header cells use the table's row height so the numbers line up with the rows.
        rowHeader.setFixedCellHeight(table.getRowHeight());
        rowHeader.setCellRenderer(new TablePanelRowHeaderRenderer(table.getTableHeader()));
        // header and table select the same row
        rowHeader.setSelectionModel(table.getSelectionModel());
        // The list model fires no events of its own, so table changes must trigger repaintHeader.
        // Without this, added or removed rows would not show in the header.
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                repaintHeader();
            }
        });

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setRowHeaderView(rowHeader);
        add(scrollPane, BorderLayout.CENTER);
    }

    public JTable getTable() {
        return table;
    }

    public int getSelectedIndex() {
        return table.getSelectedRow();
    }

    public void setSelectedIndex(int index) {
        // index must be an existing row, or setRowSelectionInterval throws
        // IllegalArgumentException; the row is then scrolled into view.
        table.setRowSelectionInterval(index, index);
        table.scrollRectToVisible(table.getCellRect(index, 0, true));
    }

    public void repaintHeader() {
        rowHeader.revalidate();
        rowHeader.repaint();
    }
}
