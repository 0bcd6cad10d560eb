package garvoro.ui.table.renderer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a date or timestamp cell with the format mask.
 *
 */
public class DateRenderer extends DefaultTableCellRenderer {

	private final SimpleDateFormat format;

	public DateRenderer(String formatMask) {
		super();
		this.format = new SimpleDateFormat(formatMask);
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof Date) {
			setText(format.format((Date) value));
		} else if (value instanceof Calendar) {
			setText(format.format(((Calendar) value).getTime()));
		} else {
			// null or a value the server gave as text, e.g. 0000-00-00 00:00:00
			setText(value == null ? "" : value.toString());
		}
	}
}
