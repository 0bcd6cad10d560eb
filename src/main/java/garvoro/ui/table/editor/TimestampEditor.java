package garvoro.ui.table.editor;

import java.sql.Timestamp;

/**
 * Edits a timestamp cell as text in the format mask; the value is a java.sql.Timestamp.
 *
 */
public class TimestampEditor extends DateEditor {

	public TimestampEditor(String formatMask) {
		super(formatMask);
	}

	@Override
	protected Object toValue(long time) {
		return new Timestamp(time);
	}
}
