/*
 * Toolbar of the SQL console panel. The search field drives incremental search and next-match on
 * the panel's text area, and the button handlers forward to the panel or its text area. The marks
 * combobox lists saved SQL marks from a user properties file and hands the chosen SQL to the
 * panel. Each refresh puts an empty entry at index 0, which serves as the unselected state.
 */
package garvoro.ui.toolbar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.utils.GarvoRoUtil;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;

/**
 * SQL console toolbar: search field, console buttons, SQL marks
 *
 */
public class SqlConsoleToolbar extends FrameToolbar {
	/** saved SQL marks, name -> SQL */
	public static final String SQLMARKS_FILE = "sqlmarks.properties";
	/** parent panel */
	private SqlConsolePanel parentPanel = null;
	/** search text field */
	private JTextField searchField = null;
	/** SQL marks combobox */
	private JComboBox<String> cbMarks = null;
	/** SQL marks */
	private Properties marks = new Properties();

	/** constructor */
	public SqlConsoleToolbar(SqlConsolePanel panel) {
		super(panel.getParentFrame());
		this.parentPanel = panel;

		add(UiUtils.createLabel("sqlConsole.search"));
		searchField = new JTextField(15);
		// The maximum size keeps the field from stretching across the toolbar.
		searchField.setMaximumSize(new Dimension(200, 25));
		searchField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Pressing Enter in the field jumps to the next match.
				parentPanel.getSqlTextArea().next();
			}
		});
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			// Every insertion or removal reruns the search, so the results follow typing.
			public void insertUpdate(DocumentEvent e) {
				parentPanel.getSqlTextArea().processSearch();
			}

			public void removeUpdate(DocumentEvent e) {
				parentPanel.getSqlTextArea().processSearch();
			}

			// Attribute changes do not alter the search text, so they are ignored.
			public void changedUpdate(DocumentEvent e) {
			}
		});
		add(searchField);

		createButtons(getClass().getName());
		addSeparator();

		add(UiUtils.createLabel("sqlConsole.marks"));
		cbMarks = new JComboBox<String>();
		cbMarks.setMaximumSize(new Dimension(200, 25));
		cbMarks.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Index 0 is the empty entry, so it is ignored; this check also skips the event
				// caused by the reset below.
				if (cbMarks.getSelectedIndex() > 0) {
					// The SQL is read before the reset, because resetting changes the selected
					// item.
					final String sql = marks.getProperty((String) cbMarks.getSelectedItem());
					// Resetting to the empty entry lets the same mark be chosen again later.
					cbMarks.setSelectedIndex(0);
					parentPanel.afterSelectingSqlMarkItem(sql);
				}
			}
		});
		add(cbMarks);
		refreshSqlMarks();
	}

	/** re-reads the saved SQL marks into the combobox */
	public void refreshSqlMarks() {
		try {
			// On a load failure the exception goes to the frame, and the previous marks stay in
			// use.
			marks = GarvoRoUtil.loadUserProperties(SQLMARKS_FILE);
		} catch (GarvoRoException e) {
			getParentFrame().handleException(e);
		}
		cbMarks.removeAllItems();
		cbMarks.addItem("");
		// Names are listed in natural String order after the empty entry; e.g. b, A, a becomes A,
		// a, b.
		for (String name : new TreeSet<String>(marks.stringPropertyNames())) {
			cbMarks.addItem(name);
		}
	}

	public String getSearchText() {
		return searchField.getText();
	}

	public void clearSearchText() {
		searchField.setText("");
	}

	public void grabFocusForSearchField() {
		// Selecting the old text lets new typing replace it.
		searchField.selectAll();
		searchField.requestFocusInWindow();
	}

	public void run(final ActionEvent evt) {
		parentPanel.getSqlTextArea().preselectAndExecute(evt);
	}

	public void explain(final ActionEvent evt) {
		parentPanel.getSqlTextArea().explainQuery();
	}

	public void next(final ActionEvent evt) {
		parentPanel.getSqlTextArea().next();
	}

	public void back(final ActionEvent evt) {
		parentPanel.getSqlTextArea().processSearchBack();
	}

	public void hAll(final ActionEvent evt) {
		// Highlights all matches of the current search text.
		parentPanel.getSqlTextArea().hAll(getSearchText());
	}

	public void remove(final ActionEvent evt) {
		parentPanel.getSqlTextArea().removeHighlights();
	}

	public void load(final ActionEvent evt) {
		parentPanel.loadCnslFromFile();
	}

	public void save(final ActionEvent evt) {
		parentPanel.saveToFile();
	}

	public void clear(final ActionEvent evt) {
		parentPanel.clear();
	}
}
