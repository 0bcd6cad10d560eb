/*
 * Header renderer for TableDataTable. After the base renderer sets the text, it looks up the
 * column's sort by the header value. It then adds an arrow icon and the sort type as tooltip, and,
 * when the table asks for it, the sort's position among the statement's ordered sorts.
 */
package garvoro.ui.table.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import garvoro.ui.table.TableDataTable;

import sk.ralrevik.sql.ColumnSort;
import sk.ralrevik.utils.StringUtils;

/**
 * Header cell of the table data: the column label with the sort direction and, when more columns sort, the sort order.
 *
 */
public class SortableTableHeaderCellRenderer extends DefaultTableHeaderRenderer {

	public SortableTableHeaderCellRenderer() {
		super(null);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// Only valid on a TableDataTable; any other table fails this cast.
		TableDataTable dataTable = (TableDataTable) table;
		ColumnSort sort = dataTable.getSortColumn(String.valueOf(value));
		if (sort != null && !ColumnSort.SortType.NONE.equals(sort.getSortType())) {
			// Any sort type other than ASC and NONE gets the descending icon.
			setIcon(UIManager.getIcon(ColumnSort.SortType.ASC.equals(sort.getSortType()) ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
			setToolTipText(sort.getSortType().toString());
			if (dataTable.showSortOrder()) {
				// indexOf is zero-based, so the second sort in the list gets order 2, and a sort
				// missing from the list gives 0.
				int order = dataTable.getPanel().getSqlStatement().getOrderedSorts().indexOf(sort) + 1;
				setText(getText() + " " + StringUtils.buildSortOrderLabel(order));
			}
		}
		return this;
	}
}
