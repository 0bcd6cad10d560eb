/*
 * Header renderer that copies the header's font and colours and the look-and-feel cell border on
 * each call. It shows the value as text, with the Column's name as tooltip.
 */
package garvoro.ui.table.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import sk.ralrevik.table.Column;

/**
 * Header cell of a table column: the column label, the column name as tooltip.
 *
 */
public class DefaultTableHeaderRenderer extends DefaultTableCellRenderer {

	/**
	 * May be null, as in SortableTableHeaderCellRenderer; then no tooltip is shown.
	 */
	private final Column column;

	public DefaultTableHeaderRenderer(Column column) {
		super();
		this.column = column;
		setHorizontalAlignment(CENTER);
		setHorizontalTextPosition(LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		JTableHeader header = table.getTableHeader();
		setFont(header.getFont());
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setText(value == null ? "" : value.toString());
		// Clears any icon a subclass set while this instance painted another header cell.
		setIcon(null);
		setToolTipText(column == null ? null : column.getName());
		return this;
	}
}
