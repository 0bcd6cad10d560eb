/*
 * A single label is reused for every row number. On each call it is reconfigured to look like a
 * header cell, or like the list's selection when its row is selected.
 */
package garvoro.ui.panel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Renders the row numbers beside a table in the look of its header; selected rows are highlighted.
 */
public class TablePanelRowHeaderRenderer extends JLabel implements ListCellRenderer<Integer> {

    private final JTableHeader header;

    public TablePanelRowHeaderRenderer(JTableHeader header) {
        this.header = header;
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setHorizontalAlignment(CENTER);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index, boolean isSelected, boolean cellHasFocus) {
        // Font and colours are read from the header on every call, so changes to the header show
        // on the next repaint. A null value renders as empty text.
        setFont(header.getFont());
        setForeground(isSelected ? list.getSelectionForeground() : header.getForeground());
        setBackground(isSelected ? list.getSelectionBackground() : header.getBackground());
        setText(value == null ? "" : value.toString());
        return this;
    }
}
