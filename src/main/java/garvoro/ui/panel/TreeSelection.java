/*
 * Combo box item naming a connection alias, a database and a table. Its shown value is the three
 * joined with "//", and equality and hash code use that text, so two items with the same three
 * parts count as one entry in the combo model.
 */
package garvoro.ui.panel;

import java.util.ArrayList;
import java.util.Arrays;

import garvoro.utils.StringUtil;

import sk.ralrevik.gui.ComboItem;
import sk.ralrevik.sql.ConnectionObject;

public class TreeSelection extends ComboItem {
    private String alias = null;
    private String db = null;
    private String tb = null;

    /**
     * Takes the database and table last selected on the connection.
     */
    public TreeSelection(ConnectionObject connectionObj) {
        this(connectionObj.getAlias(), connectionObj.getLastSelectedDb(), connectionObj.getLastSelectedTb());
    }

    public TreeSelection(String alias, String db, String tb) {
        super(StringUtil.concatWithDelim(new ArrayList<String>(Arrays.asList(new String[] { alias, db, tb })),
                "//"));
        this.alias = alias;
        this.db = db;
        this.tb = tb;
    }

    public String toString() {
        return this.getValue();
    }

    @Override
    public boolean equals(Object o) {
        // Compares against any object's toString, so a plain string with the same text also counts
        // as equal.
        if (o == null)
            return false;
        return this.toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    public String getAlias() {
        return alias;
    }

    public String getDb() {
        return db;
    }

    public String getTb() {
        return tb;
    }

}
