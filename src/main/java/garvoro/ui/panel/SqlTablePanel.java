/*
 * A plain result panel for an SqlTable with no toolbar; it adds reset, a revalidate that repaints
 * the row numbers, and a list built from the first column of every row.
 */
package garvoro.ui.panel;

import java.util.ArrayList;
import java.util.List;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.SqlTable;

public class SqlTablePanel extends TablePanel {

    public SqlTablePanel(MainJFrame parentFrame, SqlTable content) {
        super(parentFrame, content);
    }

    @Override
    public SqlTable getContent() {
        return (SqlTable) super.getContent();
    }

    public void reset() {
        getContent().reset();
    }

    public List<String> getColNamesOfCurrentTable() {
        List<String> names = new ArrayList<>();
        // Reads column 0 of each row in order; TablesViewPanel uses it on the description tab to
        // get column names, and it returns an empty list when there are no rows.
        if (getContent().getRowCount() > 0) {
            for (int i = 0; i < getContent().getRowCount(); i++) {
                names.add(getContent().getRow(i).getString(0));
            }
        }
        return names;
    }

    public void revalidatePane() {
        repaintHeader();
        revalidate();
    }

}
