/*
 * Toolbar of the create-table wizard whose buttons add and remove rows, refresh, show or run the
 * SQL, reset, or close the wizard through the dialog.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;

import garvoro.ui.dialog.CreateTableWzrd;

/**
 * Create table wizard dialog's toolbar
 *
 */
public class CreateTableWzrdToolbar extends DialogToolbar {

	/** constructor */
	public CreateTableWzrdToolbar(CreateTableWzrd wzrd) {
		super(wzrd);
		createButtons(getClass().getName());
	}

	@Override
	public CreateTableWzrd getParentDialog() {
		return (CreateTableWzrd) super.getParentDialog();
	}

	/**
	 * With an ActionEvent parameter, add and remove overload rather than override the Container
	 * methods; their names must match the handler names in the button properties.
	 */
	public void add(final ActionEvent evt) {
		getParentDialog().addNewRow();
	}

	public void remove(final ActionEvent evt) {
		getParentDialog().removeRow();
	}

	public void showSql(final ActionEvent evt) {
		getParentDialog().showSql();
	}

	public void refresh(final ActionEvent evt) {
		getParentDialog().refresh();
	}

	public void run(final ActionEvent evt) {
		getParentDialog().runQuery();
	}

	public void close(final ActionEvent evt) {
		getParentDialog().dispose();
	}

	public void reset(final ActionEvent evt) {
		getParentDialog().reset();
	}
}
