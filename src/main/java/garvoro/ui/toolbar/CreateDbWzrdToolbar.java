/*
 * Toolbar of the create-database wizard; its handlers show or run the generated SQL, reset the
 * wizard, open the table wizard or dispose the dialog.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;

import garvoro.ui.dialog.CreateDbWzrd;

/**
 * Create DB wizard dialog's toolbar
 *
 */
public class CreateDbWzrdToolbar extends DialogToolbar {

	/** constructor */
	public CreateDbWzrdToolbar(CreateDbWzrd createDbWzrd) {
		super(createDbWzrd);
		createButtons(getClass().getName());

	}

	@Override
	public CreateDbWzrd getParentDialog() {
		return (CreateDbWzrd) super.getParentDialog();
	}

	public void showSql(final ActionEvent evt) {
		getParentDialog().showSql();
	}

	public void run(final ActionEvent evt) {
		getParentDialog().runQuery();
	}

	public void close(final ActionEvent evt) {
		// The dialog is disposed directly, with no confirmation step here.
		getParentDialog().dispose();
	}

	public void reset(final ActionEvent evt) {
		getParentDialog().reset();
	}

	public void crtTbl(final ActionEvent evt) {
		getParentDialog().openTbWizard();
	}

}
