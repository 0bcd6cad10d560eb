/*
 * Toolbar of the advanced search dialog. Buttons configured under this class name call the
 * handlers below by reflection, and each handler delegates to the dialog. An ignore-limit check
 * box placed after the buttons holds a choice that callers read through isIgnoreLimit.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

import garvoro.ui.dialog.AdvancedSearchDialog;
import garvoro.utils.UiUtils;

/**
 * Advanced search dialog toolbar
 *
 */
public class AdvancedSearchDialogToolbar extends DialogToolbar {
	/** ignore limit */
	private JCheckBox ignoreLimit = null;

	/** constructor */
	public AdvancedSearchDialogToolbar(AdvancedSearchDialog dialog) {
		super(dialog);
		createButtons(getClass().getName());
		addSeparator();
		ignoreLimit = UiUtils.createCheckBox("garvoro.AdvancedSearchDialogBar.ignLimit", true);
		add(ignoreLimit);
	}

	@Override
	public AdvancedSearchDialog getParentDialog() {
		// The cast holds because the constructor accepts only an AdvancedSearchDialog.
		return (AdvancedSearchDialog) super.getParentDialog();
	}

	public void addCondition(final ActionEvent evt) {
		getParentDialog().addCondition();
	}

	/**
	 * The ActionEvent parameter makes this an overload of Container.remove, not an override; the
	 * name must match the handler name in the button property.
	 */
	public void remove(final ActionEvent evt) {
		getParentDialog().removeLastCondition();
	}

	public void setNewCondition(final ActionEvent evt) {
		getParentDialog().refreshSqlInPane();
	}

	public void ok(final ActionEvent evt) {
		getParentDialog().runQuery();
	}

	public void insSql(final ActionEvent evt) {
		getParentDialog().insertSqlIntoSqlArea();
	}

	public void close(final ActionEvent evt) {
		getParentDialog().close();
	}

	public boolean isIgnoreLimit() {
		return ignoreLimit.isSelected();
	}

	public void setIgnoreLimit(final boolean b) {
		ignoreLimit.setSelected(b);
	}
}
