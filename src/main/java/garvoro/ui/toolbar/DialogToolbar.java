/*
 * Base toolbar for dialogs. It takes its properties and exception handling from the dialog's
 * parent frame, and it keeps the dialog so that subclasses can forward button clicks to it.
 */
package garvoro.ui.toolbar;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import garvoro.ui.dialog.AbstractJDialogNew;

/**
 * Abstract toolbar for dialog
 *
 */
public class DialogToolbar extends AbstractToolbar implements ActionListener {

	/** abstract dialog */
	protected AbstractJDialogNew parentD = null;

	/** constructor */
	public DialogToolbar(AbstractJDialogNew parentD) {
		// The dialog's parent supplies the properties and the exception handling; a null dialog
		// throws NullPointerException here.
		super(parentD.getParent());
		this.parentD = parentD;
	}

	/** returns parrent dialog */
	public JDialog getParentDialog() {
		return this.parentD;
	}

	/** sets enable components */
	public void setEnabledItems(boolean b) {
		// Applies to every child, separators and non-button controls included.
		final Component[] cmps = this.getComponents();
		for (final Component element : cmps) {
			element.setEnabled(b);
		}
		this.repaint();
	}

}
