/*
 * Manages the saved connections shown in a selectable table. Adding and editing go through
 * LoginJDialog, attributes go through ConnAttributesJDialog working on cloned copies, and deletion
 * and reordering act directly on the table and its model. After a change reaches the table, the
 * header is repainted and/or the parent frame's tree is refreshed so that it shows the new list.
 * Selection is read through getSelectedIndex, which yields -1 for an empty table. In that case
 * removal, moving and attribute editing do nothing, and editing falls back to the new-connection
 * dialog.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.ISelectableTableSupport;
import garvoro.ui.panel.SelectableTablePanel;
import garvoro.ui.table.ConnAttributeTable;
import garvoro.ui.table.ConnectionsTable;
import garvoro.ui.toolbar.ConnectionsToolbar;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionAttribute;
import sk.ralrevik.sql.ConnectionObject;

public class ConnectionsJDialog extends AbstractJDialog implements ISelectableTableSupport
{
    
    /**
     * Wraps the ConnectionsTable; getConnectionsJTable casts the panel's table back to that type.
     */
    private final SelectableTablePanel panel;
    
    public ConnectionsJDialog(final MainJFrame parent) throws GarvoRoException
    {
        super(parent);
        
        this.getContentPane().setLayout(new BorderLayout());
        
        this.setPreferredSize(new Dimension(550, 200));
        
        this.getContentPane().add(new ConnectionsToolbar(this), BorderLayout.PAGE_START);
        
        // The dialog itself is passed as the ISelectableTableSupport, whose startEditAction opens
        // the edit dialog for a given index.
        this.panel = new SelectableTablePanel(this, new ConnectionsTable());
        
        this.getContentPane().add(panel, BorderLayout.CENTER);
        
        this.pack();
    }
    
    public ConnectionsTable getConnectionsJTable()
    {
        return (ConnectionsTable) panel.getTable();
    }
    
    public void showEditDialog()
    {
        showEditDialog(this.getSelectedIndex());
    }
    
    public void showEditDialog(final int index)
    {
        try
        {
            // An index of -1 (no selection or an empty table) opens a blank new-connection dialog
            // instead of an edit dialog.
            if (index != -1)
            {
                new LoginJDialog(this.getConnectionsJTable().getRow(index), this, true)
                        .setVisible(true);
            }
            else
            {
                showNewDialog();
            }
        }
        catch (final GarvoRoException e)
        {
            this.handleException(e);
        }
    }
    
    private int getSelectedIndex()
    {
        // An empty table short-circuits to -1 whatever the panel reports, so callers need to check
        // only for -1.
        return getConnectionsJTable().getRowCount() > 0 ? this.panel.getSelectedIndex() : -1;
    }
    
    public void showNewDialog()
    {
        try
        {
            new LoginJDialog(this, true).setVisible(true);
        }
        catch (final GarvoRoException e)
        {
            this.handleException(e);
        }
    }
    
    public void showConnectionAttributesDialog()
    {
        final int i = getSelectedIndex();
        if (i != -1)
        {
            final List<ConnectionAttribute> srcs = getConnectionsJTable().getRow(i)
                    .getAttributes();
            // Attributes are cloned one by one, so the attribute dialog edits copies. The stored
            // row changes only when updateAttributes is called on save.
            final List<ConnectionAttribute> dsts = new ArrayList<>();
            for (final ConnectionAttribute src : srcs)
                dsts.add((ConnectionAttribute) src.clone());
            new ConnAttributesJDialog(this, dsts).setVisible(true);
        }
    }
    
    public void showRemovalQuestion()
    {
        
        final int row = getSelectedIndex();
        if (row == -1)
            return;
        
        // The prompt shows a one-based row number, so index 0 is presented as row 1.
        final int choice = JOptionPane.showConfirmDialog(this,
                Msg.getMessage("Do you really want to delete selected [###] row?", row + 1),
                "Message", JOptionPane.YES_NO_OPTION);
        
        try
        {
            if (choice == JOptionPane.YES_OPTION)
            {
                removeConnectionObj(row);
            }
            else
            {
                // Declining is turned into an exception so it reaches the same handler as a failed
                // deletion, which receives only the message text.
                throw new GarvoRoException("User abort.");
            }
        }
        catch (final GarvoRoException e)
        {
            getParent().handleException(e.getMessage());
        }
        
    }
    
    public void refreshAfterChange() throws GarvoRoException
    {
        panel.repaintHeader();
        getParent().refreshTree();
    }
    
    private void removeConnectionObj(final int index) throws GarvoRoException
    {
        getConnectionsJTable().deleteObj(index);
        refreshAfterChange();
    }
    
    public void modifyConnectionObject(final ConnectionObject obj, final char[] pass)
            throws GarvoRoException
    {
        // The currently selected row is the one overwritten, so the selection must still point at
        // the edited connection when this is called.
        this.getConnectionsJTable().updateObj(getSelectedIndex(), obj, pass);
        panel.repaintHeader();
        getParent().refreshTree();
    }
    
    public void moveUp()
    {
        final int row = getSelectedIndex();
        // Row 0 cannot move up, and -1 means nothing is selected; both cases skip the move.
        if (row > 0)
            try
            {
                final int newSelectedRow = getConnectionsJTable().getModel().moveObjUp(row);
                // The selection follows the moved row to the index the model returns.
                panel.setSelectedIndex(newSelectedRow);
                getParent().refreshTree();
            }
            catch (final GarvoRoException e)
            {
                getParent().handleException(e);
            }
    }
    
    public void moveDown()
    {
        final int row = getSelectedIndex();
        // The last row cannot move down: with 5 rows, row 4 fails 4 + 1 < 5 and stays where it is.
        if (row != -1 && row + 1 < getConnectionsJTable().getRowCount())
            try
            {
                final int newSelectedRow = getConnectionsJTable().getModel().moveObjDown(row);
                panel.setSelectedIndex(newSelectedRow);
                this.getParent().refreshTree();
            }
            catch (final GarvoRoException e)
            {
                this.getParent().handleException(e);
            }
    }
    
    public boolean updateAttributes(final ConnAttributeTable connAttrsTable)
    {
        try
        {
            // The attributes are written to whichever row the panel has selected at save time.
            getConnectionsJTable().updateAttributes(panel.getSelectedIndex(), connAttrsTable);
            // The boolean result lets ConnAttributesJDialog.saveAttributes report whether the
            // update went through.
            return true;
        }
        catch (final GarvoRoException e)
        {
            this.getParent().handleException(e);
            return false;
        }
    }
    
    @Override
    public void startEditAction(int index)
    {
        showEditDialog(index);
    }
}
