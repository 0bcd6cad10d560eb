/*
 * A single centred JCheckBox is reused to paint every boolean cell.
 */
package garvoro.ui.table.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a boolean cell as a check box.
 *
 */
public class BoolRenderer extends JCheckBox implements TableCellRenderer {

	public BoolRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Colours are reset on every call because the same component paints all rows.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		// Only Boolean.TRUE is shown checked; null, FALSE or any other value appears unchecked.
		setSelected(Boolean.TRUE.equals(value));
		return this;
	}
}
