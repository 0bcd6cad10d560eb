/*
 * Loads toolbar definitions from a classpath properties resource when the frame is created and
 * exposes them by key. Subclasses decide how errors are reported.
 */
package garvoro.ui.frame;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * Frame with the toolbar definitions (classpath garvoro/toolbars.properties).
 */
public abstract class AbstractJFrame extends JFrame {
    private final Properties properties = loadProperties("garvoro/toolbars.properties");

    /** properties of a classpath resource */
    protected static Properties loadProperties(String resource) {
        Properties props = new Properties();
        // A read failure becomes an UncheckedIOException so this method can run in field
        // initializers, like the one above and the ones in MainJFrame. The stream is closed either
        // way.
        try (InputStream in = AbstractJFrame.class.getClassLoader().getResourceAsStream(resource)) {
            props.load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return props;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public abstract void handleException(String message);

    public abstract void handleException(Exception ex);
}
