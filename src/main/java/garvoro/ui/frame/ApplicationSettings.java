/*
 * Gives typed getters and setters over one Properties object, and each getter has its own default
 * when its key is absent.
 */
package garvoro.ui.frame;

import java.io.File;
import java.util.Properties;

/**
 * User settings, kept in the properties of settings.properties.
 */
public class ApplicationSettings {
    /**
     * The object is kept as given, not copied. MainJFrame passes its own settingsProps, so setters
     * change exactly what it later stores.
     */
    private final Properties props;

    public ApplicationSettings(Properties props) {
        this.props = props;
    }

    public int getAreaFontSize() {
        // A non-numeric stored value throws NumberFormatException here.
        return Integer.parseInt(props.getProperty("areaFontSize", "13"));
    }

    public void setAreaFontSize(int size) {
        props.setProperty("areaFontSize", String.valueOf(size));
    }

    public File getLastUsedFolder() {
        String folder = props.getProperty("lastUsedFolder");
        // Returns null when no folder was ever saved.
        return folder == null ? null : new File(folder);
    }

    public void setLastUsedFolder(File folder) {
        props.setProperty("lastUsedFolder", folder.getPath());
    }

    public boolean executeMark() {
        // Boolean.parseBoolean reads anything other than a case-insensitive "true" as false, and
        // the same holds for the other flags.
        return Boolean.parseBoolean(props.getProperty("executeMark", "false"));
    }

    public void setExecuteMark(boolean b) {
        props.setProperty("executeMark", String.valueOf(b));
    }

    public boolean showTableRowColor() {
        return Boolean.parseBoolean(props.getProperty("showTableRowColor", "true"));
    }

    public void setShowTableRowColor(boolean b) {
        props.setProperty("showTableRowColor", String.valueOf(b));
    }

    public boolean keepColsSettings() {
        return Boolean.parseBoolean(props.getProperty("keepColsSettings", "false"));
    }

    public void setKeepColsSettings(boolean b) {
        props.setProperty("keepColsSettings", String.valueOf(b));
    }
}
