/*
 * Adds a one-line status label at the bottom of a dialog: infos show in black and errors in red,
 * with no message box. A subclass calls init once. init sets a BorderLayout, lets createMainPanel
 * fill the content pane, puts the status in the south and packs. beforeAction blanks the status
 * before each new action.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import garvoro.ui.frame.MainJFrame;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.exception.Msg;

public abstract class AbstractJDialogWithStatus extends AbstractJDialog
{
    
    /**
     * A single space, not empty text, keeps the label's line height, so pack reserves its row even
     * before any message.
     */
    private final JLabel status = new JLabel(" ");
    
    public AbstractJDialogWithStatus(final MainJFrame parent)
    {
        super(parent);
    }
    
    protected void init() throws GarvoRoException
    {
        this.getContentPane().setLayout(new BorderLayout());
        createMainPanel();
        status.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        this.getContentPane().add(status, BorderLayout.SOUTH);
        // Packing last sizes the dialog to the main panel plus the status row and centres it
        // through AbstractJDialogNew.pack.
        this.pack();
    }
    
    protected abstract void createMainPanel() throws GarvoRoException;
    
    protected void beforeAction()
    {
        status.setText(" ");
    }
    
    public void handleInfo(final String pattern, final Object... args)
    {
        status.setForeground(Color.BLACK);
        status.setText(Msg.getMessage(pattern, args));
    }
    
    @Override
    public void handleException(final GarvoRoException e)
    {
        // Overrides the box-showing handler; the error is still logged, then shown only in the
        // status line.
        getParent().logMessage(e.getMessage());
        status.setForeground(Color.RED);
        status.setText(e.getMessage());
    }
}
