package garvoro.ui.panel;

/**
 * Something a {@link SimpleSearchPanel} searches in.
 */
public interface SimpleSearchable {

    /** search for the panel's text */
    void next();

    /** the search text was emptied */
    void clear();
}
