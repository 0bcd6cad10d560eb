/*
 * Toolbar of the connection attributes dialog that also tracks unsaved edits. Its buttons come
 * from the CONNECTIONS_ATTR key. The button whose command is save starts disabled, adding or
 * removing a row enables it, and a successful save disables it again.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

import garvoro.ui.dialog.ConnAttributesJDialog;

/**
 * Connections attributes toolbar
 *
 */
public class ConnectionsAttrToolbar extends DialogToolbar {

	/** save attributes */
	private AbstractButton saveAttrs = null;

	/** constructor */
	public ConnectionsAttrToolbar(ConnAttributesJDialog parent) {
		super(parent);
		createButtons(ToolbarKey.CONNECTIONS_ATTR.getKey());
	}

	@Override
	protected AbstractButton createButton(String key) {
		AbstractButton button = super.createButton(key);
		// This is the only place saveAttrs is set; enableSaveButton and the row handlers rely on a
		// save button having been created.
		if ("save".equals(button.getActionCommand())) {
			button.setEnabled(false);
			saveAttrs = button;
		}
		return button;
	}

	@Override
	public ConnAttributesJDialog getParentDialog() {
		// Reads the dialog field directly; the constructor only accepts a ConnAttributesJDialog.
		return (ConnAttributesJDialog) this.parentD;
	}

	/** enables save attributes button */
	public void enableSaveButton(boolean b) {
		saveAttrs.setEnabled(b);
	}

	public void addRow(final ActionEvent evt) {
		saveAttrs.setEnabled(true);
		getParentDialog().addNewRow();
	}

	public void removeRow(final ActionEvent evt) {
		saveAttrs.setEnabled(true);
		getParentDialog().removeRow();
	}

	public void svAttr(final ActionEvent evt) {
		// When saving reports failure, the button stays enabled so the save can be tried again.
		if (getParentDialog().saveAttributes()) {
			saveAttrs.setEnabled(false);
		}
	}

	public void close(final ActionEvent evt) {
		getParentDialog().close();
	}
}
