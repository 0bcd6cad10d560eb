/*
 * Toolbar of a sortable table panel that adds paging limits, an encoding chooser and commit and
 * rollback state to the buttons built from properties. The buttons come first, followed by a limit
 * check box with from and how-many fields, and then the encoding combo box. Handlers forward
 * navigation and editing to the panel. A successful insert or update enables commit and cancel,
 * and cancel disables them after a rollback.
 */
package garvoro.ui.toolbar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

import garvoro.ui.panel.SortableTablePanel;

import sk.ralrevik.utils.UiUtils;

/**
 * Sortable table panel toolbar
 *
 */
public class SortableTablePanelToolbar extends AbstractToolbar {
	/** constant from limit */
	public static final int FROM_LIMIT = 0;
	/** parent panel */
	protected SortableTablePanel parentPanel = null;

	/** from limit textfield */
	private JFormattedTextField fromLimit = null;
	/** how many limit textfield */
	private JFormattedTextField howManyLimit = null;

	/** use limit check box */
	private JCheckBox cbUsLmt = null;
	/** encoding combobox */
	private JComboBox<String> cbEncoding = null;
	/** combo box listener */
	private ItemListener cbEncListener = null;
	/** commit button */
	private AbstractButton commit = null;
	/** rollback button */
	private AbstractButton rollback = null;

	/** constructor */
	@SuppressWarnings("boxing")
	public SortableTablePanelToolbar(SortableTablePanel btp) {
		// createButtons runs before parentPanel is set, which works because the panel is used only
		// by handlers that run later, on clicks.
		super(btp.getParentFrame());
		createButtons(getClass().getName());

		this.parentPanel = btp;
		final NumberFormat nf = NumberFormat.getInstance();
		// At most six integer digits and no grouping, so 1500 shows as 1500 rather than 1,500.
		nf.setMaximumIntegerDigits(6);
		nf.setGroupingUsed(false);

		addSeparator();

		cbUsLmt = new JCheckBox();
		cbUsLmt.setOpaque(false);
		cbUsLmt.setSelected(true);
		// Clearing the check box disables both limit fields; useLimit reports the same state.
		cbUsLmt.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (cbUsLmt.isSelected()) {
					fromLimit.setEnabled(true);
					howManyLimit.setEnabled(true);
				} else {
					fromLimit.setEnabled(false);
					howManyLimit.setEnabled(false);
				}
			}
		});
		add(cbUsLmt);
		fromLimit = UiUtils.createFormattedTextField(nf, 6, null, FROM_LIMIT);
		final JLabel limit = garvoro.utils.UiUtils.createLabel("toolbar.limit", fromLimit);
		final JLabel sep = new JLabel(",");
		// The initial count comes from the dfltLmt system property, or 200 when it is unset; a
		// non-numeric value throws NumberFormatException here.
		howManyLimit = UiUtils.createFormattedTextField(nf, 6, null,
				Integer.valueOf(System.getProperty("dfltLmt") == null ? "200" : System.getProperty("dfltLmt")));
		sep.setLabelFor(howManyLimit);
		add(limit);
		add(fromLimit);
		add(sep);
		add(howManyLimit);

		add(garvoro.utils.UiUtils.createLabel("toolbar.encoding"));

		cbEncoding = new JComboBox<String>();
		cbEncoding.setMaximumSize(new Dimension(100, 25));
		add(cbEncoding);
		addSeparator();

		// The encoding listener is attached only after the combo box exists.
		addItemListener();
	}

	@Override
	protected AbstractButton createButton(String str) {
		AbstractButton jb = null;
		if ("garvoro.ui.toolbar.SortableTablePanelToolbar.bCrtSrch".equals(str)) {
			jb = super.createButton(str);
		} else {
			jb = super.createButton(str);
			// The commit and cancel buttons start disabled and are kept so that
			// enableCommitRollbackButtons can switch them.
			final String ev = jb.getActionCommand();
			if ("commit".equals(ev)) {
				jb.setEnabled(false);
				commit = jb;
			} else if ("cancel".equals(ev)) {
				jb.setEnabled(false);
				rollback = jb;
			}
		}
		return jb;
	}

	public void addItemListener() {
		cbEncListener = new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				final JComboBox comboBox = (JComboBox) evt.getSource();
				// Only SELECTED events refresh, so one change of selection refreshes once rather
				// than also for the deselected item.
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					final String enc = (String) comboBox.getSelectedItem();
					SortableTablePanelToolbar.this.refresh(enc);
				}
			}
		};
		// Each call creates a new listener and overwrites the field, so callers remove the
		// previous one first.
		cbEncoding.addItemListener(cbEncListener);
	}

	public void resetEncoding() {
		// The listener is detached first so that emptying the list triggers no refresh, and it is
		// not reattached here.
		cbEncoding.removeItemListener(cbEncListener);
		cbEncoding.removeAllItems();
	}

	public void refreshEncoding(final List<String> encs, final String selEnc) {
		int selInd = -1;
		// Detaching keeps the rebuilding and the reselection from triggering a refresh.
		cbEncoding.removeItemListener(cbEncListener);
		cbEncoding.removeAllItems();
		if (!encs.isEmpty()) {
			// Index 0 holds the placeholder _, which stands for no encoding. With encs [UTF-8,
			// CP1250] and selEnc CP1250, the sorted and reversed list is [UTF-8, CP1250], selInd
			// is 1 and index 2 is selected. An unknown selEnc leaves selInd at -1 and so selects
			// the placeholder.
			cbEncoding.addItem("_");
			// Sorting and reversing happen in place, so the caller's list is reordered.
			Collections.sort(encs);
			Collections.reverse(encs);
			if (encs.contains(selEnc)) {
				selInd = encs.indexOf(selEnc);
			}
			for (final String str : encs) {
				cbEncoding.addItem(str);
			}
			cbEncoding.setSelectedIndex(selInd + 1);
			// With an empty list, the combo box stays empty and has no listener until a later
			// call.
			addItemListener();
		}
		this.repaint();
	}

	public SortableTablePanel getParentPanel() {
		return this.parentPanel;
	}

	public void refresh(final ActionEvent evt) {
		getParentPanel().refresh();
	}

	public void refresh(final String encoding) {
		getParentPanel().refresh();
	}

	public void previous(final ActionEvent evt) {
		getParentPanel().previous();
	}

	public void next(final ActionEvent evt) {
		getParentPanel().next();
	}

	public void insert(final ActionEvent evt) {
		// Commit and cancel are enabled only when the panel reports that the insert succeeded.
		if (getParentPanel().insert()) {
			enableCommitRollbackButtons(true);
		}
	}

	public void enableCommitRollbackButtons(final boolean enab) {
		commit.setEnabled(enab);
		rollback.setEnabled(enab);
	}

	public void update(final ActionEvent evt) {
		if (getParentPanel().update()) {
			enableCommitRollbackButtons(true);
		}
	}

	public void delete(final ActionEvent evt) {
		getParentPanel().delete();
	}

	public void commit(final ActionEvent evt) {
		// Unlike cancel, commit leaves the enabled state of the buttons unchanged here.
		getParentPanel().commit();
	}

	public void cancel(final ActionEvent evt) {
		getParentPanel().rollback();
		enableCommitRollbackButtons(false);
	}

	public void advancedSearch(final ActionEvent evt) {
		getParentPanel().advancedSearch();
	}

	public String getSelEncoding() {
		final String enc = (String) cbEncoding.getSelectedItem();
		// The placeholder maps to null, and an empty combo box yields null as well.
		if (!"_".equals(enc)) {
			return enc;
		}
		return null;
	}

	public int getFromLimit() {
		// A cleared field falls back to FROM_LIMIT, which is 0.
		if (fromLimit.getValue() != null) {
			return ((Number) fromLimit.getValue()).intValue();
		}
		return FROM_LIMIT;
	}

	public void setFromLimit(int lm) {
		fromLimit.setValue(lm);
	}

	public int getHowManyLimit() {
		if (howManyLimit.getValue() != null) {
			return ((Number) howManyLimit.getValue()).intValue();
		}
		// A cleared field falls back to the same default used at construction: dfltLmt, or 200
		// when it is unset.
		return Integer.valueOf(System.getProperty("dfltLmt") == null ? "200" : System.getProperty("dfltLmt"));
	}

	public boolean useLimit() {
		return cbUsLmt.isSelected();
	}

	public void setHowManyLimit(int hw) {
		howManyLimit.setValue(hw);
	}

	public void first(ActionEvent evt) {
		getParentPanel().first();
	}

	public void last(ActionEvent evt) {
		getParentPanel().last();
	}

	public void vsblCols(final ActionEvent evt) {
		getParentPanel().setVisibleColumns();
	}

}
