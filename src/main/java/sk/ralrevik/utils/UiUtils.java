package sk.ralrevik.utils;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

public final class UiUtils {

	private UiUtils() {
	}

	/** A number field with the given format, width in columns, minimum (null for none) and value. */
	public static JFormattedTextField createFormattedTextField(NumberFormat format, int columns, Object minimum, Object value) {
		final NumberFormatter formatter = new NumberFormatter(format);
		formatter.setMinimum((Comparable<?>) minimum);
		final JFormattedTextField field = new JFormattedTextField(formatter);
		field.setColumns(columns);
		field.setValue(value);
		// a toolbar shrinks its fields below their columns otherwise
		field.setMinimumSize(field.getPreferredSize());
		return field;
	}
}
