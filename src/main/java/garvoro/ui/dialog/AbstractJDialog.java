/*
 * Base for dialogs owned by the main frame. getParent returns the MainJFrame, and errors go to
 * that frame's log; a GarvoRoException also opens an error box.
 */
package garvoro.ui.dialog;

import javax.swing.JOptionPane;

import garvoro.ui.frame.MainJFrame;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.gui.LogMessage;

public abstract class AbstractJDialog extends AbstractJDialogNew
{
    
    public AbstractJDialog(final MainJFrame parent)
    {
        super(parent);
    }
    
    @Override
    public MainJFrame getParent()
    {
        return (MainJFrame) super.getParent();
    }
    
    public void handleException(final GarvoRoException e)
    {
        getParent().logMessage(e.getMessage());
        // The dialog is the box's owner, so the box opens over the dialog and not over the frame.
        JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    public void handleException(final LogMessage msg)
    {
        // A LogMessage is only logged, with no popup.
        getParent().logMessage(msg);
    }
}
