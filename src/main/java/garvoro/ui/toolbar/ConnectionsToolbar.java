/*
 * Toolbar of the connections dialog; its handlers create, edit, remove and reorder connections,
 * open the attributes dialog or close the dialog, all through the dialog.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;

import garvoro.ui.dialog.AbstractJDialog;
import garvoro.ui.dialog.ConnectionsJDialog;

/**
 * Conncetions dialog toolbar
 *
 */
public class ConnectionsToolbar extends DialogToolbar {
	/** constructor */
	public ConnectionsToolbar(AbstractJDialog parent) {
		super(parent);
		createButtons(getClass().getName());
	}

	@Override
	public ConnectionsJDialog getParentDialog() {
		// Callers must pass a ConnectionsJDialog; any other dialog makes this cast throw
		// ClassCastException on the first click.
		return (ConnectionsJDialog) super.getParentDialog();
	}

	public void newConn(final ActionEvent evt) {
		getParentDialog().showNewDialog();
	}

	public void editConn(final ActionEvent evt) {
		getParentDialog().showEditDialog();
	}

	public void removeConn(final ActionEvent evt) {
		getParentDialog().showRemovalQuestion();
	}

	public void editAtr(final ActionEvent evt) {
		getParentDialog().showConnectionAttributesDialog();
	}

	public void mvUp(final ActionEvent evt) {
		getParentDialog().moveUp();
	}

	public void mvDown(final ActionEvent evt) {
		getParentDialog().moveDown();
	}

	public void close(final ActionEvent evt) {
		// Focus returns to the owner window before the dialog is disposed.
		getParentDialog().getParent().requestFocusInWindow();
		getParentDialog().dispose();
	}
}
