package garvoro.ui.table.renderer;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a text cell (String or StringObject, decoded by its toString()); the whole text is its tooltip.
 *
 */
public class TextRenderer extends DefaultTableCellRenderer {

	public TextRenderer() {
		super();
	}

	@Override
	protected void setValue(Object value) {
		String text = value == null ? "" : value.toString();
		setText(text);
		setToolTipText(text.isEmpty() ? null : text);
	}
}
