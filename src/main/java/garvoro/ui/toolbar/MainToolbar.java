/*
 * Main window toolbar whose buttons, read from properties under this class name, open preferences,
 * manage connections, save the layout and start the table or database wizards through the main
 * frame.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;

import garvoro.ui.dialog.PreferJDialog;
import garvoro.ui.frame.MainJFrame;

/**
 * Main frame toolbar
 *
 */
public class MainToolbar extends FrameToolbar {
	/** constructor */
	public MainToolbar(MainJFrame parent) {
		super(parent);
		createButtons(getClass().getName());
	}

	public void prefs(final ActionEvent evt) {
		// A new preferences dialog is built and shown on each click.
		new PreferJDialog(getParentFrame()).setVisible(true);
	}

	public void mngConn(final ActionEvent evt) {
		getParentFrame().manageConnections();
	}

	public void svLayt(final ActionEvent evt) {
		getParentFrame().saveLayout();
	}

	public void crtTbl(final ActionEvent evt) {
		getParentFrame().crtTbl(null);
	}

	public void crtDb(final ActionEvent evt) {
		getParentFrame().getTreePanel().openDbWizard();
	}

}
