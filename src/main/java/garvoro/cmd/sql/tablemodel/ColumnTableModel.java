/*
 * Table model for the column grid of the create-table wizard. It builds nine columns from two
 * parallel arrays, with labels localized under the createTbWz.col. keys. It starts with one blank
 * CreateTableWzrdColumn row, and every cell is editable.
 */
package garvoro.cmd.sql.tablemodel;

import java.util.ArrayList;
import java.util.List;

import garvoro.cmd.sql.dom.CreateTableWzrdColumn;
import garvoro.utils.UiUtils;

import sk.ralrevik.table.Column;

/**
 * Column definitions of the create table wizard, one CreateTableWzrdColumn per row.
 *
 */
public class ColumnTableModel extends TableModelBase {

	/**
	 * NAMES and CLAZZES are read by the same index, so they must keep the same length and the same
	 * order as the nine cells of CreateTableWzrdColumn.
	 */
	private static final String[] NAMES = { "name", "type", "length", "precision", "default", "pk", "unsigned",
			"notNull", "intSize" };
	private static final Class<?>[] CLAZZES = { String.class, String.class, String.class, Integer.class,
			String.class, Boolean.class, String.class, Boolean.class, String.class };

	public ColumnTableModel() {
		super();
		List<Column> cols = new ArrayList<Column>();
		for (int i = 0; i < NAMES.length; i++) {
			Column col = new Column();
			col.setName(NAMES[i]);
			col.setLabel(UiUtils.localize("createTbWz.col." + NAMES[i]));
			col.setClazz(CLAZZES[i]);
			cols.add(col);
		}
		setColumns(cols);
		addRow(new CreateTableWzrdColumn());
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}
}
