/*
 * Form for the alias, server, port, user and password of a connection, opened from
 * ConnectionsJDialog to add a connection or to edit one. The fields are filled from the edited
 * connection, or from a new ConnectionObject's defaults when adding. OK parses the port and then
 * takes one of two paths. A new connection is added to the connections table and the list is
 * refreshed. An edited one is written onto a clone, which goes with the typed password to the
 * owning dialog's modifyConnectionObject.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import garvoro.utils.UiUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;

/**
 * Asks alias, server, port, user and password of a new or edited connection.
 */
public class LoginJDialog extends AbstractJDialog
{
    
    /**
     * Connections dialog that opened this form and receives its result.
     */
    private final ConnectionsJDialog parentD;
    
    /** edited connection, null for a new one */
    private final ConnectionObject connObj;
    
    private final JTextField alias = new JTextField(20);
    
    private final JTextField server = new JTextField(20);
    
    private final JFormattedTextField port;
    
    private final JTextField user = new JTextField(20);
    
    private final JPasswordField password = new JPasswordField(20);
    
    public LoginJDialog(final ConnectionsJDialog parentD, final boolean modal)
            throws GarvoRoException
    {
        // A null connection means the form adds a new connection.
        this(null, parentD, modal);
    }
    
    public LoginJDialog(final ConnectionObject connObj, final ConnectionsJDialog parentD,
            final boolean modal) throws GarvoRoException
    {
        // The owner is the frame behind the connections dialog, not the connections dialog itself.
        super(parentD.getParent());
        // Overrides the always-modal setting made by AbstractJDialogNew.
        this.setModal(modal);
        this.parentD = parentD;
        this.connObj = connObj;
        
        final ConnectionObject co = connObj == null ? new ConnectionObject() : connObj;
        final NumberFormat nf = NumberFormat.getIntegerInstance();
        // Integer format without grouping, so a port such as 3306 shows and parses as "3306" and
        // not "3,306".
        nf.setGroupingUsed(false);
        port = sk.ralrevik.utils.UiUtils.createFormattedTextField(nf, 6, null, co.getPort());
        alias.setText(co.getAlias());
        server.setText(co.getServer());
        user.setText(co.getUser());
        password.setText(co.getPassword());
        
        final JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.right = 5;
        gbc.insets.top = 5;
        gbc.anchor = GridBagConstraints.WEST;
        // Rows start at grid row 0; addRow moves down one row per call.
        gbc.gridy = 0;
        addRow(p, gbc, "connections.alias", alias);
        addRow(p, gbc, "connections.server", server);
        addRow(p, gbc, "connections.port", port);
        addRow(p, gbc, "connections.user", user);
        addRow(p, gbc, "connections.password", password);
        
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton okBut = UiUtils.createButton("a.button.ok");
        okBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        buttons.add(okBut);
        final JButton cancelBut = UiUtils.createButton("a.button.cancel");
        cancelBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(cancelBut);
        
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(p, BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        this.getRootPane().setDefaultButton(okBut);
        this.pack();
    }
    
    private void addRow(final JPanel p, final GridBagConstraints gbc, final String key,
            final JComponent field)
    {
        gbc.gridx = 0;
        p.add(UiUtils.createLabel(key), gbc);
        gbc.gridx = 1;
        p.add(field, gbc);
        // Advances the shared constraints, so the next label and field go on the next row.
        gbc.gridy++;
    }
    
    private void ok()
    {
        try
        {
            // Commits the typed port text to the field's value. Text that is not an integer, e.g.
            // "abc", throws ParseException; the error is reported and the dialog stays open.
            port.commitEdit();
            final ConnectionObject co = connObj == null ? new ConnectionObject()
                    : (ConnectionObject) connObj.clone();
            co.setAlias(alias.getText());
            co.setServer(server.getText());
            // The formatter's value is a Number, so it is read through intValue and not cast to a
            // specific type.
            co.setPort(((Number) port.getValue()).intValue());
            co.setUser(user.getText());
            if (connObj == null)
            {
                // Only a new connection gets the password set directly; for an edited one the raw
                // characters go to modifyConnectionObject instead.
                co.setPassword(new String(password.getPassword()));
                parentD.getConnectionsJTable().addObj(co);
                parentD.refreshAfterChange();
            }
            else
            {
                parentD.modifyConnectionObject(co, password.getPassword());
            }
            // Closes only after the add or modify succeeded; any exception above skips this line.
            this.dispose();
        }
        catch (final ParseException e)
        {
            // The parse error is wrapped so it takes the same logging and error-box path as other
            // failures.
            handleException(new GarvoRoException(e));
        }
        catch (final GarvoRoException e)
        {
            handleException(e);
        }
    }
}
