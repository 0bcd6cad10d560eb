package garvoro.ui.panel;

public interface ISelectableTableSupport {

    /** called on double-click on a row of the table */
    void startEditAction(int index);
}
