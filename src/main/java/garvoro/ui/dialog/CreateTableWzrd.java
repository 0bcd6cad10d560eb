/*
 * Wizard for building and running a CREATE TABLE statement in the database last selected on the
 * main frame's current connection. The user types a table name and may tick if-not-exists, then
 * edits column rows in a ColumnTable and adds constraint panels that choose among the valid column
 * names. showSql asks the column table to generate the statement from these inputs into an
 * editable text area. runQuery regenerates that text, switches to the database and executes it,
 * and results and errors go to the status line inherited from AbstractJDialogWithStatus.
 * CreateTableWzrdToolbar receives this dialog.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import garvoro.cmd.sql.dom.CreateTableWzrdColumn;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.ConstraintItemPanel;
import garvoro.ui.table.ColumnTable;
import garvoro.ui.toolbar.CreateTableWzrdToolbar;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.exception.Msg;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.SQLCommand;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.utils.StringUtils;

public class CreateTableWzrd extends AbstractJDialogWithStatus
{
    
    /**
     * The UI fields stay null until createMainPanel builds them, which init does from the
     * constructor.
     */
    private JTextField tfTbName = null;
    
    private JCheckBox cbIfNtEx = null;
    
    private ColumnTable columnTable = null;
    
    /**
     * Holds the same panels, in the same order, as constraintsPanel's children; additions,
     * removals and reset change both together.
     */
    private final List<ConstraintItemPanel> constraints = new ArrayList<ConstraintItemPanel>();
    
    private JPanel constraintsPanel = null;
    
    private JTextArea sqlView = null;
    
    public CreateTableWzrd(MainJFrame parent)
    {
        super(parent);
        this.setTitle(UiUtils.localize("createTbWz.title"));
        try
        {
            // init lays out the dialog through createMainPanel. A failure is reported through the
            // main frame's handler (log plus error box), not through this dialog's status line.
            this.init();
        }
        catch (GarvoRoException e)
        {
            parent.handleException(e);
        }
    }
    
    @Override
    protected void createMainPanel() throws GarvoRoException
    {
        JPanel north = new JPanel(new BorderLayout());
        north.add(createNamePanel(), BorderLayout.CENTER);
        north.add(new CreateTableWzrdToolbar(this), BorderLayout.SOUTH);
        
        columnTable = new ColumnTable();
        JScrollPane tableScroll = new JScrollPane(columnTable);
        // Sets the table's starting viewport size; the split pane below lets the user move the
        // border afterwards.
        tableScroll.setPreferredSize(new Dimension(720, 180));
        
        sqlView = new JTextArea(6, 60);
        sqlView.setLineWrap(true);
        sqlView.setWrapStyleWord(true);
        
        JPanel south = new JPanel(new BorderLayout());
        south.add(createConstraintsPanel(), BorderLayout.NORTH);
        south.add(new JScrollPane(sqlView), BorderLayout.CENTER);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(north, BorderLayout.NORTH);
        // Vertical split with the column rows above and the constraints and SQL text below.
        mainPanel.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, south), BorderLayout.CENTER);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    }
    
    private JPanel createNamePanel()
    {
        ConnectionObject conn = getParent().getCurrentConnection();
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(UiUtils.createLabel("createTbWz.cnname"));
        // Read-only label text of the form "connection / database". Either part is blank when
        // there is no current connection or no selected database, e.g. "local / " with no
        // database.
        JTextField tfConn = new JTextField(conn == null ? ""
                : conn.getCurrentName() + " / " + (conn.getLastSelectedDb() == null ? "" : conn.getLastSelectedDb()), 20);
        tfConn.setEditable(false);
        tfConn.setEnabled(false);
        p.add(tfConn);
        p.add(UiUtils.createLabel("createTbWz.tbname"));
        tfTbName = new JTextField(15);
        p.add(tfTbName);
        cbIfNtEx = UiUtils.createCheckBox("createTbWz.notexists", false);
        p.add(cbIfNtEx);
        return p;
    }
    
    private JPanel createConstraintsPanel()
    {
        constraintsPanel = new JPanel();
        // A vertical BoxLayout stacks the constraint panels one under another inside the scroll
        // pane.
        constraintsPanel.setLayout(new BoxLayout(constraintsPanel, BoxLayout.Y_AXIS));
        JScrollPane sp = new JScrollPane(constraintsPanel);
        sp.setPreferredSize(new Dimension(720, 110));
        
        JButton bAdd = UiUtils.createButton("createTbWz.addConstraint");
        bAdd.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                addConstraint();
            }
        });
        JPanel p = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(bAdd);
        p.add(buttons, BorderLayout.NORTH);
        p.add(sp, BorderLayout.CENTER);
        return p;
    }
    
    private void addConstraint()
    {
        // Each new constraint gets a snapshot of the valid column names at the moment it is added;
        // columns added later reach it only through refresh.
        ConstraintItemPanel cip = new ConstraintItemPanel(getColumnNames(), new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // the remove button sits on its constraint panel
                ConstraintItemPanel removed = (ConstraintItemPanel) ((JButton) e.getSource()).getParent();
                // The panel is dropped from both the list and the container, so the generated SQL
                // and the display stay in step.
                constraints.remove(removed);
                constraintsPanel.remove(removed);
                // revalidate recomputes the layout after the removal, and repaint clears the area
                // the removed panel used.
                constraintsPanel.revalidate();
                constraintsPanel.repaint();
            }
        });
        constraints.add(cip);
        constraintsPanel.add(cip);
        // A new child needs revalidate so the box layout makes room for it.
        constraintsPanel.revalidate();
    }
    
    private void stopEditing()
    {
        // A cell still being edited has not yet reached the model. Stopping the edit commits the
        // typed value before rows are read, added or removed.
        if (columnTable.getCellEditor() != null)
        {
            columnTable.getCellEditor().stopCellEditing();
        }
    }
    
    private List<String> getColumnNames()
    {
        stopEditing();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < columnTable.getModel().getRowCount(); i++)
        {
            CreateTableWzrdColumn col = (CreateTableWzrdColumn) columnTable.getModel().getRow(i);
            // Only rows that CreateTableWzrdColumn deems valid supply a name, and each name is
            // trimmed.
            if (col.isValidRow())
            {
                names.add(col.getName().trim());
            }
        }
        return names;
    }
    
    public void addNewRow()
    {
        stopEditing();
        columnTable.getModel().addRow(new CreateTableWzrdColumn());
        // Selects the first cell of the new last row, so the user can type the column straight
        // away.
        columnTable.changeSelection(columnTable.getRowCount() - 1, 0, false, false);
    }
    
    public void removeRow()
    {
        stopEditing();
        int row = columnTable.getSelectedRow();
        // getSelectedRow is -1 when no row is selected, and then nothing is removed.
        if (row != -1)
        {
            columnTable.getModel().removeRow(row);
        }
    }
    
    public void showSql()
    {
        beforeAction();
        // Clears the status, then replaces the whole text area with freshly generated SQL,
        // dropping any hand edits made there.
        sqlView.setText(columnTable.getSql(tfTbName.getText(), cbIfNtEx.isSelected(), constraints));
    }
    
    /** offers the current column names to the constraints */
    public void refresh()
    {
        // getColumnNames commits a pending cell edit first, so a name still being typed is
        // included.
        List<String> names = getColumnNames();
        for (ConstraintItemPanel cip : constraints)
        {
            cip.setColumns(names);
        }
    }
    
    public void runQuery()
    {
        beforeAction();
        try
        {
            // Checks come in order: table name, then connection, then selected database; the first
            // failure stops the run and is shown in the status line.
            if (StringUtils.isNullOrEmtpyString(tfTbName.getText()))
            {
                tfTbName.grabFocus();
                throw new GarvoRoException(Msg.getMessage("Fill mandatory field: ###.",
                        UiUtils.localize("createTbWz.tbname")));
            }
            ConnectionObject conn = getParent().getCurrentConnection();
            if (conn == null)
            {
                throw new GarvoRoException("Connection does not exists.");
            }
            if (conn.getLastSelectedDb() == null)
            {
                throw new GarvoRoException("No database selected.");
            }
            // The SQL is regenerated before execution, so the statement run is always the
            // generated one, not text edited in the area.
            showSql();
            // Switches to the target database first and logs the SQL returned by that switch, then
            // logs what executing the statement returns.
            getParent().logGuiSql(SQLUtils.changeDb(conn, conn.getLastSelectedDb()));
            getParent().logGuiSql(new SQLCommand(sqlView.getText(), conn).execute());
            getParent().addRefreshDbOrTable(conn, false);
            // The success message uses the table name as typed, untrimmed.
            handleInfo("Table ### was successfully created.", tfTbName.getText());
        }
        catch (GarvoRoException e)
        {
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
            stopEditing();
            try
            {
                // A failed clear is reported in the status line, but the remaining inputs are
                // still reset.
                columnTable.clear();
            }
            catch (GarvoRoException e)
            {
                handleException(e);
            }
            tfTbName.setText("");
            cbIfNtEx.setSelected(false);
            // Clears the list and the container together, keeping both empty in step.
            constraints.clear();
            constraintsPanel.removeAll();
            constraintsPanel.revalidate();
            constraintsPanel.repaint();
            sqlView.setText("");
            beforeAction();
        }
    }
}
