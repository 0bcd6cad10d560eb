/*
 * Lets the user pick a constraint kind and the columns it covers. The wizard pushes the current
 * column list in through setColumns and reads the result back with getConstraintObject; removing
 * the panel is left to the action passed in.
 */
package garvoro.ui.panel;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvoro.cmd.sql.dom.Constraint;
import garvoro.utils.UiUtils;

/**
 * One constraint of the create table wizard: its kind and the columns it covers.
 *
 */
public class ConstraintItemPanel extends JPanel {

    /**
     * The chosen text is passed unchanged to Constraint as its kind.
     */
    private final JComboBox<String> cbKind = new JComboBox<String>(new String[] { "PRIMARY KEY", "UNIQUE", "INDEX" });

    private final JList<String> lsColumns = new JList<String>();

    public ConstraintItemPanel(List<String> columns, ActionListener removeAction) {
        super(new FlowLayout(FlowLayout.LEFT));
        lsColumns.setVisibleRowCount(3);
        setColumns(columns);
        add(cbKind);
        add(new JScrollPane(lsColumns));
        JButton bRemove = UiUtils.createButton("createTbWz.removeConstraint");
        bRemove.addActionListener(removeAction);
        add(bRemove);
    }

    /** offers the given column names, keeping the selected ones that are still there */
    public void setColumns(List<String> columns) {
        // The selection is read before setListData replaces the data, which clears it. For
        // example, with id and name selected and new columns [id, email], only id is reselected,
        // at index 0.
        List<String> selected = lsColumns.getSelectedValuesList();
        lsColumns.setListData(columns.toArray(new String[columns.size()]));
        for (String col : selected) {
            int i = columns.indexOf(col);
            if (i != -1) {
                lsColumns.addSelectionInterval(i, i);
            }
        }
    }

    /** null when no column is selected */
    public Constraint getConstraintObject() {
        List<String> cols = lsColumns.getSelectedValuesList();
        if (cols.isEmpty()) {
            return null;
        }
        return new Constraint((String) cbKind.getSelectedItem(), cols);
    }
}
