package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SortableTablePanel;
import garvoro.ui.toolbar.AdvancedSearchDialogToolbar;
import garvoro.utils.UiUtils;

import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.sql.SqlStatement;

/**
 * Builds a WHERE condition of (column, operator, value) parts for the table data tab.
 * OK applies it: the data tab then loads only the matching rows (a page of them unless the limit is ignored).
 */
public class AdvancedSearchDialog extends AbstractJDialog
{
    
    private static final String[] OPERATORS = { "=", "<>", "<", ">", "<=", ">=", "like", "not like", "is null", "is not null" };
    
    private final SortableTablePanel panel;
    
    /** columns of the data tab the dialog was built for */
    private final List<String> columns;
    
    private final List<String> conditions = new ArrayList<>();
    
    /** condition applied by OK */
    private String condition = "";
    
    private final JComboBox<String> cbJoin = new JComboBox<>(new String[] { "and", "or" });
    
    private final JComboBox<String> cbColumn;
    
    private final JComboBox<String> cbOperator = new JComboBox<>(OPERATORS);
    
    private final JTextField tfValue = new JTextField(20);
    
    private final JTextArea sqlPane = new JTextArea(5, 50);
    
    private final AdvancedSearchDialogToolbar toolbar;
    
    public AdvancedSearchDialog(final MainJFrame parent, final SortableTablePanel panel)
    {
        super(parent);
        this.panel = panel;
        this.columns = new ArrayList<>(panel.getContent().getColNames());
        this.cbColumn = new JComboBox<>(columns.toArray(new String[0]));
        this.setTitle(UiUtils.localize("advancedSearch.title"));
        this.setDefaultCloseOperation(HIDE_ON_CLOSE);
        
        toolbar = new AdvancedSearchDialogToolbar(this);
        
        JPanel conditionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        conditionPanel.add(cbJoin);
        conditionPanel.add(cbColumn);
        conditionPanel.add(cbOperator);
        conditionPanel.add(tfValue);
        
        sqlPane.setEditable(false);
        sqlPane.setLineWrap(true);
        sqlPane.setWrapStyleWord(true);
        
        JPanel center = new JPanel(new BorderLayout());
        center.add(conditionPanel, BorderLayout.NORTH);
        center.add(new JScrollPane(sqlPane), BorderLayout.CENTER);
        
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(toolbar, BorderLayout.PAGE_START);
        this.getContentPane().add(center, BorderLayout.CENTER);
        this.pack();
    }
    
    /** adds the condition of the column, operator and value fields */
    public void addCondition()
    {
        String operator = (String) cbOperator.getSelectedItem();
        StringBuilder sb = new StringBuilder();
        if (!conditions.isEmpty())
        {
            sb.append(cbJoin.getSelectedItem()).append(" ");
        }
        sb.append("`").append(String.valueOf(cbColumn.getSelectedItem()).replace("`", "``")).append("` ").append(operator);
        if (!operator.startsWith("is"))
        {
            sb.append(" '").append(tfValue.getText().replace("\\", "\\\\").replace("'", "\\'")).append("'");
        }
        conditions.add(sb.toString());
        refreshSqlInPane();
    }
    
    public void removeLastCondition()
    {
        if (!conditions.isEmpty())
        {
            conditions.remove(conditions.size() - 1);
        }
        refreshSqlInPane();
    }
    
    public void refreshSqlInPane()
    {
        sqlPane.setText(conditions.isEmpty() ? "" : "where " + getWhere());
    }
    
    /** OK: the data tab loads the rows matching the conditions from its first page */
    public void runQuery()
    {
        condition = getWhere();
        panel.setFromLimit(0);
        setVisible(false);
        panel.refresh();
    }
    
    /** puts the select of the conditions (with the sort of the data tab) at the end of the SQL console */
    public void insertSqlIntoSqlArea()
    {
        SqlStatement statement = new SqlStatement(panel.getSqlStatement().getTableName());
        statement.setSorts(panel.getSqlStatement().getSorts());
        statement.setLimitFrom(-1);
        statement.setCondition(withLimit(getWhere()));
        getParent().getSqlConsolePanel().getSqlTextArea().insertToEnd(statement.getSql().get(0));
    }
    
    public void close()
    {
        setVisible(false);
    }
    
    /**
     * @return the applied condition with the limit of the data tab unless ignored, empty without conditions
     */
    public Object getCondition()
    {
        return withLimit(condition);
    }
    
    /**
     * @return true when the data tab no longer shows the columns the dialog was built for
     */
    public boolean tableColumnsChanged()
    {
        return !columns.equals(panel.getContent().getColNames());
    }
    
    private String getWhere()
    {
        return String.join(" ", conditions);
    }
    
    // SqlStatement moves a limit inside the condition behind its order by
    private String withLimit(String where)
    {
        if (where.isEmpty() || toolbar.isIgnoreLimit() || panel.getFromLimit() < 0)
        {
            return where;
        }
        return where + " " + SQLUtils.sqlLimitSql(panel.getFromLimit(), panel.getHowManyLimit());
    }
}
