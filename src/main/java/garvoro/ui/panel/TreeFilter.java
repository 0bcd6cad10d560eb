/*
 * Produces a filtered copy of a map of connections under the same keys. Each connection and each
 * of its databases is cloned, and tables whose names match are added to the database copy. A
 * database copy is attached to the connection copy when it has tables or its own name matches. The
 * filter text comes from whichever constructor was used.
 */
package garvoro.ui.panel;

import java.util.HashMap;
import java.util.Map;

import garvoro.cmd.sql.treemodel.TreeSearchFilter;

import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.Database;
import sk.ralrevik.sql.Table;
import sk.ralrevik.utils.StringUtils;

public class TreeFilter {
    private String filterText = null;
    private TreeSearchFilter filter;

    public TreeFilter(String filterText) {
        super();
        this.filterText = filterText;
    }

    public TreeFilter(TreeSearchFilter filter) {
        super();
        this.filter = filter;
    }

    public Map<String, ConnectionObject> filter(Map<String, ConnectionObject> treeMap) {
        Map<String, ConnectionObject> res = new HashMap<String, ConnectionObject>();

        for (String key : treeMap.keySet()) {
            ConnectionObject connection = treeMap.get(key);
            ConnectionObject newConn = (ConnectionObject) connection.clone();
            for (Database database : connection.getDatabases()) {
                Database newDb = (Database) database.clone();
                for (Table table : database.getTables()) {
                    if (StringUtils.matchText(table.getName(), getFilterText()))
                        newDb.addToTables(table);

                }

                if (!newDb.getTables().isEmpty() || (StringUtils.matchText(database.getName(), getFilterText()))) {
                    newConn.addToDatabases(newDb);
                }
            }
            // Every key is kept, even when no database of that connection matched.
            res.put(key, newConn);
        }

        return res;

    }

    /**
     * Prefers the plain text, then the search filter's text, and yields null when neither is set.
     */
    private String getFilterText() {
        return filterText != null ? filterText :
                filter != null ? filter.getFilterText() != null ? filter.getFilterText() : null
                        : null;
    }
}
