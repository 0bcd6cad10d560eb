package garvoro.ui.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Edits a date cell as text in the format mask; the value is a java.sql.Date, empty text gives null.
 * A text not matching the mask keeps the editor open with a red border.
 *
 */
public class DateEditor extends DefaultCellEditor {

	private final SimpleDateFormat format;
	private Object value = null;

	public DateEditor(String formatMask) {
		super(new JTextField());
		this.format = new SimpleDateFormat(formatMask);
		this.format.setLenient(false);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		field.setBorder(new LineBorder(Color.BLACK));
		field.setText(value instanceof Date ? format.format((Date) value) : (value == null ? "" : value.toString()));
		return field;
	}

	@Override
	public boolean stopCellEditing() {
		JTextField field = (JTextField) getComponent();
		String text = field.getText().trim();
		try {
			value = text.isEmpty() ? null : toValue(format.parse(text).getTime());
		} catch (ParseException e) {
			field.setBorder(new LineBorder(Color.RED));
			return false;
		}
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	/** value of the cell for the parsed time */
	protected Object toValue(long time) {
		return new java.sql.Date(time);
	}
}
