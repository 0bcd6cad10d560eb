/*
 * Lets the user choose which columns of a table are visible, with one checkbox per column. The
 * boxes start checked for columns whose size is non-zero. revertSelection, hideAll and showAll
 * only change the checkboxes, and nothing reaches the table until updateTable runs on OK. Cancel
 * disposes the dialog without touching the table.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.MyTable;
import garvoro.ui.toolbar.ColumnsMngToolbar;
import garvoro.utils.UiUtils;

public class ColSetJDialog extends AbstractJDialog
{
    
    private final MyTable table;
    /**
     * Rebuilt on each createMainPanel call, in column order, so index i always holds the checkbox
     * for table column i.
     */
    private List<JCheckBox> comps;
    
    public ColSetJDialog(final MainJFrame parent, final MyTable table)
    {
        super(parent);

        this.table = table;
        this.setLayout(new BorderLayout());
        
        // createMainPanel fills comps here, so it must run before OK or any selection method can
        // use the list.
        JScrollPane sp = new JScrollPane(createMainPanel());
        sp.setPreferredSize(new Dimension(200, 200));
        getContentPane().add(sp, BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        getContentPane().add(new ColumnsMngToolbar(this), BorderLayout.PAGE_START);
        
        pack();
    }
    
    public JPanel createMainPanel()
    {
        JPanel ret = new JPanel();
        ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));
        
        JCheckBox cb;
        comps = new ArrayList<>();
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            cb = new JCheckBox(table.getColumnName(i));
            // A column counts as shown when its size is non-zero, so a column of size 0 starts
            // unchecked.
            cb.setSelected(table.getColSize(i) != 0);
            ret.add(cb);
            comps.add(cb);
        }
        
        return ret;
    }
    
    public JPanel createButtonPanel()
    {
        JPanel ret = new JPanel();
        ret.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        // ok
        JButton okBut = UiUtils.createButton("a.button.ok");
        okBut.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                updateTable();
            }
        });
        ret.add(okBut);
        
        // cancel
        JButton cancelBut = UiUtils.createButton("a.button.cancel");
        cancelBut.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                dispose();
            }
        });
        ret.add(cancelBut);
        
        return ret;
    }
    
    public void updateTable()
    {
        int i = 0;
        // Pairs checkboxes with columns by position: the i-th box sets the visibility of column i,
        // which depends on comps keeping the order built in createMainPanel.
        for (JCheckBox comp : comps) {
            table.getColumn(i).setVisible(comp.isSelected());
            i++;
        }
        
        // Called once, after every column's visibility has been set, and before the dialog closes.
        table.finishTable();
        
        this.dispose();
    }
    
    public void revertSelection()
    {
        for (JCheckBox comp : comps)
        {
            // Inverts each box on its own, so 3 checked out of 5 becomes 2 checked.
            comp.setSelected(!comp.isSelected());
        }
    }
    
    public void hideAll()
    {
        for (JCheckBox comp : comps)
        {
            comp.setSelected(false);
        }
    }
    
    public void showAll()
    {
        for (JCheckBox comp : comps)
        {
            comp.setSelected(true);
        }
    }
    
}
