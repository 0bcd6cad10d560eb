/*
 * Holds an SQL text and four flags computed from it by SQLUtils checks. The flags are refreshed
 * only by updateMetaData, which the constructor also calls.
 */
package garvoro.ui.sqlarea;

import sk.ralrevik.sql.SQLUtils;

public class SQLMeta {
    private String sql = null;
    private boolean isDbActive = false;
    private boolean changedTable = false;
    private boolean updDelWithoutWhere = false;
    private boolean isTruncDropTable = false;

    public SQLMeta(String sql) {
        this.updateMetaData(sql);
    }

    /**
     * Recomputes all four flags from the stored text.
     */
    public void updateMetaData() {
        this.updDelWithoutWhere = SQLUtils.isUpdDelWithoutWhere(this.sql);
        this.changedTable = SQLUtils.changingTableSql(this.sql);
        this.isDbActive = SQLUtils.isActiveDbSql(this.sql);
        this.isTruncDropTable = SQLUtils.isTruncDropTable(this.sql);
    }

    public void updateMetaData(String sql) {
        // The text must be stored before recomputing, because the no-argument version reads the
        // field.
        this.sql = sql;
        updateMetaData();
    }

    public String getSql() {
        return sql;
    }

    public boolean isDbActive() {
        return isDbActive;
    }

    public boolean isChangedTable() {
        return changedTable;
    }

    public boolean isUpdDelWithoutWhere() {
        return updDelWithoutWhere;
    }

    public boolean isTruncDropTable() {
        return isTruncDropTable;
    }

}
