/*
 * Panel of options for a delimited file: field delimiter, string delimiter, whether the first line
 * holds column names, and character encoding. Both delimiter boxes are editable, so any text can
 * be typed as well as picked. Callers read the choices through the getters.
 */
package garvoro.ui.dialog;

import java.awt.GridLayout;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import garvoro.utils.UiUtils;

/**
 * Options of a delimited file, shown beside the file chooser.
 */
public class AccessoryForFileChooser extends JPanel
{
    
    /**
     * Word shown in the list in place of an invisible tab character; getSelectedDelimForFields
     * turns it back into a tab.
     */
    private static final String TAB = "TAB";
    
    private final JComboBox<String> fieldDelim = new JComboBox<>(new String[] { ";", ",", "|", TAB });
    private final JComboBox<String> stringDelim = new JComboBox<>(new String[] { "\"", "'", "" });
    private final JCheckBox colNames = UiUtils.createCheckBox("accessory.colNames", true);
    /**
     * availableCharsets is a sorted map, so the list holds every charset the JVM supports, in name
     * order.
     */
    private final JComboBox<String> encoding = new JComboBox<>(
            Charset.availableCharsets().keySet().toArray(new String[0]));
    
    public AccessoryForFileChooser()
    {
        // GridLayout with zero rows and one column stacks every label and field in a single
        // column, with as many rows as needed.
        super(new GridLayout(0, 1));
        this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        fieldDelim.setEditable(true);
        stringDelim.setEditable(true);
        // Preselects the JVM's default charset.
        encoding.setSelectedItem(Charset.defaultCharset().name());
        add(UiUtils.createLabel("accessory.fieldDelim", fieldDelim));
        add(fieldDelim);
        add(UiUtils.createLabel("accessory.stringDelim", stringDelim));
        add(stringDelim);
        add(colNames);
        add(UiUtils.createLabel("accessory.encoding", encoding));
        add(encoding);
    }
    
    public String getSelectedDelimForFields()
    {
        String delim = (String) fieldDelim.getSelectedItem();
        // Only the exact word TAB is translated. Picking TAB returns a tab character; typing or
        // picking ";" returns ";" unchanged.
        return TAB.equals(delim) ? "\t" : delim;
    }
    
    public String getSelectedDelimForStringFields()
    {
        return (String) stringDelim.getSelectedItem();
    }
    
    public boolean withColumnNames()
    {
        return colNames.isSelected();
    }
    
    public String getSelectedEncoding()
    {
        return (String) encoding.getSelectedItem();
    }
}
