package garvoro.ui.textarea;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import garvoro.ui.frame.MainJFrame;

/**
 * Read-only text view for log lines (and SQL shown by dialogs).
 */
public class LogView extends JTextArea {

    public LogView(MainJFrame parentFrame, String name) {
        super();
        setName(name);
        setEditable(false);
        ((DefaultCaret) getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    }

    /** appends one line with the time in front */
    public void log(String message) {
        append(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + message + "\n");
    }
}
