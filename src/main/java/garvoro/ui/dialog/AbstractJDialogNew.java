/*
 * Base of the application's dialogs: each is modal over an AbstractJFrame owner, is disposed when
 * closed, and is centred on its owner each time it is packed.
 */
package garvoro.ui.dialog;

import javax.swing.JDialog;

import garvoro.ui.frame.AbstractJFrame;

public abstract class AbstractJDialogNew extends JDialog
{
    
    public AbstractJDialogNew(final AbstractJFrame parent)
    {
        super(parent, true);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
    
    @Override
    public AbstractJFrame getParent()
    {
        return (AbstractJFrame) super.getParent();
    }
    
    @Override
    public void pack()
    {
        super.pack();
        // Centring follows super.pack because the dialog's size is only known after packing.
        this.setLocationRelativeTo(getParent());
    }
}
