/*
 * Edits a copy of a connection's attribute list in a table and hands the result back to the owning
 * ConnectionsJDialog. If building the table throws, the parent frame handles the error and the
 * constructor returns early, leaving content null with no toolbar or table added. Saving ends any
 * cell edit, clears the change flag and delegates to parentD.updateAttributes. Closing asks about
 * saving only when the table reports a change.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JOptionPane;

import garvoro.ui.panel.SelectableTablePanel;
import garvoro.ui.table.ConnAttributeTable;
import garvoro.ui.toolbar.ConnectionsAttrToolbar;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.gui.LogMessage;
import sk.ralrevik.sql.ConnectionAttribute;

public class ConnAttributesJDialog extends AbstractJDialog
{
    
    private ConnAttributeTable content = null;
    
    private ConnectionsJDialog parentD = null;
    
    public ConnAttributesJDialog(final ConnectionsJDialog parentD,
            final List<ConnectionAttribute> atrs)
    {
        super(parentD.getParent());
        this.parentD = parentD;
        
        this.getContentPane().setLayout(new BorderLayout());
        
        try
        {
            content = new ConnAttributeTable(atrs);
        }
        catch (GarvoRoException e)
        {
            parentD.getParent().handleException(e);
            return;
        }
        
        this.getContentPane().add(new ConnectionsAttrToolbar(this), BorderLayout.PAGE_START);
        
        this.getContentPane().add(new SelectableTablePanel(content), BorderLayout.CENTER);
        
        this.setPreferredSize(new Dimension(580, 200));
        this.pack();
    }
    
    public ConnAttributeTable getConnAttributeTable()
    {
        return content;
    }
    
    public void addNewRow()
    {
        this.getConnAttributeTable().addNewRow();
    }
    
    public void removeRow()
    {
        // An index of -1 means no row is selected, and the method does nothing.
        int row = getConnAttributeTable().getPanel().getSelectedIndex();
        if (row == -1)
            return;
        if (this.getConnAttributeTable().getRowCount() > 0)
        {
            // The prompt shows a one-based row number, so selected index 0 reads as row 1.
            int choice = JOptionPane.showConfirmDialog(this, Msg.getMessage(
                    "Do you really want to delete selected [###] row?", row + 1), "Danger!",
                    JOptionPane.YES_NO_OPTION);
            // Declining is reported through handleException as a LogMessage rather than ignored
            // silently.
            if (choice == JOptionPane.YES_OPTION)
            {
                getConnAttributeTable().removeSelectedRow();
                getConnAttributeTable().getPanel().repaintHeader();
            }
            else
                this.handleException(new LogMessage("User abort."));
        }
    }
    
    public boolean saveAttributes()
    {
        // Any cell still being edited is ended before the flag is reset and the table is passed
        // on.
        getConnAttributeTable().stopCellEditing();
        // The flag is cleared before the parent update, so it stays cleared even when
        // updateAttributes returns false.
        getConnAttributeTable().resetChangeFlag();
        return parentD.updateAttributes(getConnAttributeTable());
    }
    
    public void close()
    {
        getConnAttributeTable().stopCellEditing();
        // Only unchanged content closes at once, without a prompt.
        boolean changed = getConnAttributeTable().wasSomethingChanged();
        if (!changed)
            this.dispose();
        else
        {
            int answer = javax.swing.JOptionPane.showConfirmDialog(null,
                    "Do you want to save your changes?", "Message",
                    javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
            // YES saves and then closes, NO closes without saving, and CANCEL keeps the dialog
            // open. Dismissing the prompt returns CLOSED_OPTION, which is not CANCEL_OPTION, so
            // the dialog also closes.
            if (javax.swing.JOptionPane.YES_OPTION == answer)
                saveAttributes();
            if (javax.swing.JOptionPane.CANCEL_OPTION != answer)
                this.dispose();
        }
    }
}
