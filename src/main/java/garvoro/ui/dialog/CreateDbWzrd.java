/*
 * Builds and runs a create-database statement on a fixed connection. The user enters a database
 * name, charset, collation and an if-not-exists option, and SQLUtils.getCrtDbSql turns them into
 * SQL shown in a log view. runQuery validates the inputs, regenerates that SQL, looks up the
 * ConnectionObject by name through the DbTreeController and executes the view's text. On success
 * it logs the result, refreshes the parent's tree and reports the outcome. Reset clears the inputs
 * after confirmation, and openTbWizard swaps this dialog for the table wizard.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import garvoro.ui.dbtree.DbTreeController;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.textarea.LogView;
import garvoro.ui.toolbar.CreateDbWzrdToolbar;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommand;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.utils.StringUtils;

public class CreateDbWzrd extends AbstractJDialogWithStatus
{
    
    /**
     * A text field despite its prefix. It shows the connection name disabled, and reset does not
     * clear it, so its text stays the constructor's connection name.
     */
    private JTextField cbCnName = null;
    
    private JTextField tfDbName = null;
    
    private JCheckBox cbIfNtEx = null;
    
    private JTextField tfCharset = null;
    
    private JTextField tfCollation = null;
    
    /**
     * Serves as both the preview and the source of the SQL: runQuery executes its trimmed text.
     */
    private LogView sqlView = null;
    
    private CreateDbWzrdToolbar toolBar = null;
    
    private DbTreeController dbTreeController = null;
    
    private String connection = null;
    
    public CreateDbWzrd(MainJFrame parent, String connection, DbTreeController dbTreeController)
            throws GarvoRoException
    {
        super(parent);
        this.dbTreeController = dbTreeController;
        this.connection = connection;
        this.init();
    }
    
    @Override
    protected void createMainPanel() throws GarvoRoException
    {
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel north = new JPanel(new BorderLayout());
        
        // The north part stacks the connection name, the input grid and the toolbar, and the SQL
        // view fills the area below them.
        this.createNorthPanel(connection, north, BorderLayout.NORTH);
        this.createCenterPanel(north, BorderLayout.CENTER);
        this.createToolbar(north, BorderLayout.SOUTH);
        
        mainPanel.add(north, BorderLayout.NORTH);
        
        mainPanel.add(createSqlView(), BorderLayout.CENTER);
        
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    }
    
    private void createCenterPanel(JPanel main, String where)
    {
        JPanel p = new JPanel(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        // The grid starts at (0,0) and advances per field. Row 0 holds the name label, name field
        // and checkbox at gridx 0 to 2, and row 1 holds the charset label and field and the
        // collation label and field at gridx 0 to 3.
        gbc.insets.right = 5;
        gbc.insets.top = 5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // dbName
        p.add(UiUtils.createLabel("createDbWz.dbname"), gbc);
        tfDbName = new JTextField(15);
        gbc.gridx++;
        p.add(tfDbName, gbc);
        cbIfNtEx = UiUtils.createCheckBox("createDbWz.notexists", false);
        
        gbc.gridx++;
        p.add(cbIfNtEx, gbc);
        
        // charset
        
        JLabel lab = UiUtils.createLabel("createDbWz.charset");
        // Returns to the first column and moves down to start the charset row.
        gbc.gridx = 0;
        gbc.gridy++;
        p.add(lab, gbc);
        tfCharset = new JTextField(15);
        gbc.gridx++;
        p.add(tfCharset, gbc);
        
        gbc.gridx++;
        p.add(UiUtils.createLabel("createDbWz.collation"), gbc);
        gbc.gridx++;
        tfCollation = new JTextField(15);
        p.add(tfCollation, gbc);
        
        main.add(p, where);
    }
    
    private void createNorthPanel(String conName, JPanel main, String where)
    {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(UiUtils.createLabel("createDbWz.cnname"));
        cbCnName = new JTextField(conName);
        // Both read-only and disabled, so the connection cannot be changed inside this wizard.
        cbCnName.setEditable(false);
        cbCnName.setEnabled(false);
        p.add(cbCnName);
        main.add(p, where);
    }
    
    private void createToolbar(JPanel p, String where)
    {
        toolBar = new CreateDbWzrdToolbar(this);
        p.add(toolBar, where);
    }
    
    private JScrollPane createSqlView()
    {
        this.sqlView = new LogView(this.getParent(), this.getTitle());
        // Wraps at word boundaries so long statements stay readable without horizontal scrolling.
        this.sqlView.setLineWrap(true);
        this.sqlView.setWrapStyleWord(true);
        return new JScrollPane(sqlView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    
    public void showSql()
    {
        beforeAction();
        sqlView.setText(" ");
        // Regenerated from the current inputs on every call, so edits made after an earlier
        // preview are picked up.
        sqlView.setText(SQLUtils.getCrtDbSql(
                tfDbName.getText(),
                cbIfNtEx.isSelected(),
                tfCharset.getText(),
                tfCollation.getText()));
    }
    
    private String getDbName()
    {
        return this.tfDbName.getText();
    }
    
    private void checkRequiredFields() throws GarvoRoException
    {
        // The connection name is checked before the database name. The first empty field gets
        // focus, and its localized label goes into the error message.
        if (cbCnName.getText() == null || cbCnName.getText().length() == 0)
        {
            cbCnName.grabFocus();
            throw new GarvoRoException(Msg
                    .getMessage("Fill mandatory field: ###.", UiUtils.localize("createDbWz.cnname")));
        }
        
        if (tfDbName.getText() == null || tfDbName.getText().length() == 0)
        {
            tfDbName.grabFocus();
            throw new GarvoRoException(Msg
                    .getMessage("Fill mandatory field: ###.", UiUtils.localize("createDbWz.dbname")));
        }
        
    }
    
    public void runQuery()
    {
        beforeAction();
        try
        {
            // Validation comes first, so an empty field throws before any SQL is generated or
            // executed.
            checkRequiredFields();
            // Refreshes the view so the executed text matches the current inputs rather than an
            // older preview.
            showSql();
            ConnectionObject conObj = dbTreeController.getConnectionObj(cbCnName.getText());
            getParent().getTreePanel().getTreeModel().setCurrentConnection(conObj, getDbName(),
                    null);
            SQLCommand sqlCmd = new SQLCommand(
                    StringUtils.trimTextFromWhiteSpaces(sqlView.getText()), conObj);
            getParent().logGuiSql(sqlCmd.execute());
            // The refresh and the success message run only when nothing above has thrown.
            getParent().addRefreshDbOrTable(conObj, true);
            handleInfo("Database ### was successfully created.", tfDbName.getText());
        }
        catch (GarvoRoException e)
        {
            // Any GarvoRoException from validation, lookup or execution ends up here and skips the
            // refresh and the success message.
            handleException(e);
        }
        
    }
    
    public void reset()
    {
        int opt = JOptionPane.showConfirmDialog(this,
                "Clearing inputs. Do you really want to proceed?", "Message",
                JOptionPane.YES_NO_OPTION);
        if (JOptionPane.YES_OPTION == opt)
        {
            // Only the text inputs and the SQL view are cleared; the checkbox and the connection
            // name keep their values.
            tfDbName.setText("");
            tfCharset.setText("");
            tfCollation.setText("");
            sqlView.setText("");
            beforeAction();
        }
        
    }
    
    public void openTbWizard()
    {
        
        int opt = JOptionPane.showConfirmDialog(this,
                "This will cause closing of this dialog. Do you really want to proceed?", "Message",
                JOptionPane.YES_NO_OPTION);
        if (JOptionPane.YES_OPTION == opt)
        {
            // The table wizard is opened through the parent with a null argument before this
            // dialog is disposed.
            this.getParent().crtTbl(null);
            this.dispose();
        }
    }
}
