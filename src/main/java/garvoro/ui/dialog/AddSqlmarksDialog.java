/*
 * Stores an SQL text under a name in the user's SQL marks properties file. The marks are loaded
 * once when the dialog is built. OK puts the name and SQL into them, writes the whole set back,
 * has the SQL console toolbar refresh its mark list and closes. Cancel just closes.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.toolbar.SqlConsoleToolbar;
import garvoro.utils.GarvoRoUtil;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.utils.StringUtils;

/**
 * Saves an SQL statement under a name (SQL mark)
 */
public class AddSqlmarksDialog extends AbstractJDialog
{
    
    /**
     * Loaded in the constructor; each save writes this whole set, so the file ends up holding the
     * marks as they were at dialog open plus the new one.
     */
    private final Properties marks;
    
    private final JTextField tfName = new JTextField(25);
    
    private final JTextArea taSql;
    
    public AddSqlmarksDialog(final MainJFrame parent, final String sql) throws GarvoRoException
    {
        super(parent);
        marks = GarvoRoUtil.loadUserProperties(SqlConsoleToolbar.SQLMARKS_FILE);
        setTitle(UiUtils.localize("addSqlmarks.title"));
        
        // A null SQL starts as an empty area; other text is trimmed of surrounding whitespace.
        taSql = new JTextArea(sql == null ? "" : sql.trim(), 6, 40);
        taSql.setLineWrap(true);
        
        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        north.add(UiUtils.createLabel("addSqlmarks.name", tfName));
        north.add(tfName);
        
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okBut = UiUtils.createButton("a.button.ok");
        okBut.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                save();
            }
        });
        south.add(okBut);
        JButton cancelBut = UiUtils.createButton("a.button.cancel");
        cancelBut.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                dispose();
            }
        });
        south.add(cancelBut);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(taSql), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        // Enter in the dialog presses OK.
        getRootPane().setDefaultButton(okBut);
        pack();
    }
    
    public void save()
    {
        try
        {
            // Without a name the field gets focus and the error is logged and shown in a box; the
            // dialog stays open.
            if (StringUtils.isNullOrEmtpyString(tfName.getText()))
            {
                tfName.grabFocus();
                throw new GarvoRoException(Msg.getMessage("Fill mandatory field: ###.",
                        UiUtils.localize("addSqlmarks.name")));
            }
            // Name and SQL are both trimmed. Properties.setProperty replaces the value of a name
            // that already exists, so reusing a name overwrites that mark.
            marks.setProperty(tfName.getText().trim(), taSql.getText().trim());
            GarvoRoUtil.storeUserProperties(SqlConsoleToolbar.SQLMARKS_FILE, marks);
            // Runs after storing, so the console toolbar's refresh comes after the new mark is
            // saved.
            getParent().getSqlConsolePanel().getSqlConsoleToolbar().refreshSqlMarks();
            dispose();
        }
        catch (GarvoRoException e)
        {
            // A failed load-free save, such as a storage error, also leaves the dialog open for
            // another try.
            handleException(e);
        }
    }
}
