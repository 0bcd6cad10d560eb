/*
 * Turns edits of one text field into calls on a SimpleSearchable. Typing alone never searches;
 * only Enter does, while deletions that empty the field clear the search at once.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import garvoro.utils.UiUtils;

/**
 * A search field: Enter searches ({@link SimpleSearchable#next()}), an emptied field clears the search.
 */
public class SimpleSearchPanel extends JPanel {
    private final JTextField searchField = new JTextField();

    public SimpleSearchPanel(final SimpleSearchable searchable) {
        super(new BorderLayout(5, 0));
        add(UiUtils.createLabel("simpleSearch.label", searchField), BorderLayout.WEST);
        add(searchField, BorderLayout.CENTER);
        searchField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Enter on an empty field clears the search instead of searching for nothing.
                if (getSearchText().isEmpty())
                    searchable.clear();
                else
                    searchable.next();
            }
        });
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                // Only deletions can empty the field, so this is where that is noticed. For
                // example, select all and delete clears the search without Enter.
                if (getSearchText().isEmpty())
                    searchable.clear();
            }

            public void insertUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public String getSearchText() {
        return searchField.getText();
    }

    public void grabFocusForSearchField() {
        searchField.requestFocusInWindow();
    }
}
