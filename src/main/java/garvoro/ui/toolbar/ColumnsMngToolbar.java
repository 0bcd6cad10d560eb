/*
 * Toolbar of the column settings dialog; its buttons, configured under this class name, revert the
 * selection or show or hide all columns through the dialog.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;

import garvoro.ui.dialog.ColSetJDialog;

/**
 * Columns management toolbar
 *
 */
public class ColumnsMngToolbar extends DialogToolbar {
	/** constructor */
	public ColumnsMngToolbar(ColSetJDialog colSetJDialog) {
		super(colSetJDialog);
		createButtons(getClass().getName());
	}

	@Override
	public ColSetJDialog getParentDialog() {
		// The cast holds because the constructor accepts only a ColSetJDialog.
		return (ColSetJDialog) super.getParentDialog();
	}

	public void rvrt(final ActionEvent ae) {
		getParentDialog().revertSelection();
	}

	public void shall(final ActionEvent ae) {
		getParentDialog().showAll();
	}

	public void hdall(final ActionEvent ae) {
		getParentDialog().hideAll();
	}
}
