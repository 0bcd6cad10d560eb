/*
 * Shows a preferences dialog whose controls start from the frame's shared ApplicationSettings. OK
 * writes the values back, persists them through the frame, then refreshes the console font and the
 * tables view; Cancel closes without writing anything.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import garvoro.ui.frame.ApplicationSettings;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.UiUtils;

public class PreferJDialog extends AbstractJDialog
{
    
    /**
     * This is the same settings object the frame stores, so writing to it here is exactly what the
     * frame's saveSettings later persists.
     */
    private final ApplicationSettings settings;
    private final JSpinner fontSize;
    private final JCheckBox rowColor;
    private final JCheckBox keepCols;
    private final JCheckBox execMark;
    
    public PreferJDialog(final MainJFrame parent)
    {
        super(parent);
        this.setTitle(UiUtils.localize("prefs.title"));
        this.settings = parent.getApplicationSettings();
        
        // The grid has two columns and any number of rows. The label and spinner fill the first
        // row, rowColor and keepCols the second, and execMark sits alone in the third.
        JPanel main = new JPanel(new GridLayout(0, 2, 5, 5));
        main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The spinner runs from 6 to 72 in steps of 1. The stored size must lie in that range,
        // because SpinnerNumberModel rejects an initial value outside its bounds.
        fontSize = new JSpinner(new SpinnerNumberModel(settings.getAreaFontSize(), 6, 72, 1));
        main.add(UiUtils.createLabel("prefs.fontSize", fontSize));
        main.add(fontSize);
        rowColor = UiUtils.createCheckBox("prefs.showTableRowColor", settings.showTableRowColor());
        main.add(rowColor);
        keepCols = UiUtils.createCheckBox("prefs.keepColsSettings", settings.keepColsSettings());
        main.add(keepCols);
        execMark = UiUtils.createCheckBox("prefs.executeMark", settings.executeMark());
        main.add(execMark);
        
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okBut = UiUtils.createButton("a.button.ok");
        okBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        buttons.add(okBut);
        JButton cancelBut = UiUtils.createButton("a.button.cancel");
        cancelBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closes without touching the settings, so any changes made in the controls are
                // dropped.
                dispose();
            }
        });
        buttons.add(cancelBut);
        
        this.getContentPane().add(main, BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        this.pack();
    }
    
    /** saves the settings and applies them at once */
    public void save()
    {
        // The model was built from ints, so its value is an Integer and this cast holds.
        settings.setAreaFontSize((Integer) fontSize.getValue());
        settings.setShowTableRowColor(rowColor.isSelected());
        settings.setKeepColsSettings(keepCols.isSelected());
        settings.setExecuteMark(execMark.isSelected());
        // Persist first, then reset the console font and repaint the tables so they read the
        // values just written. Disposing comes last, so the dialog closes only after all of this.
        getParent().saveSettings();
        getParent().getSqlConsolePanel().resetFont();
        getParent().getTablesViewPanel().repaint();
        dispose();
    }
}
