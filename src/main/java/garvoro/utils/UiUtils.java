package garvoro.utils;

import java.awt.Component;
import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

public final class UiUtils {
	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("garvoro.texts");

	private UiUtils() {
	}

	/** text of the key, the key itself when it has none */
	public static String localize(String key) {
		try {
			return TEXTS.getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}

	public static JLabel createLabel(String key) {
		return new JLabel(localize(key));
	}

	public static JLabel createLabel(String key, Component labelFor) {
		JLabel label = createLabel(key);
		label.setLabelFor(labelFor);
		return label;
	}

	public static JButton createButton(String key) {
		return new JButton(localize(key));
	}

	public static JCheckBox createCheckBox(String key, boolean selected) {
		return new JCheckBox(localize(key), selected);
	}

	public static JMenuItem createMenuItem(String key, String iconPath, boolean enabled) {
		JMenuItem item = new JMenuItem(localize(key), iconPath == null ? null : GarvoRoUtil.createIcon(iconPath));
		item.setEnabled(enabled);
		return item;
	}

	/**
	 * File chooser in the folder with the title. The mode is a dialog type when it is
	 * JFileChooser.CUSTOM_DIALOG, otherwise a file selection mode (e.g. FILES_ONLY).
	 */
	public static JFileChooser getFileChooser(int mode, String title, File folder) {
		JFileChooser fc = new JFileChooser(folder);
		if (mode == JFileChooser.CUSTOM_DIALOG) {
			fc.setDialogType(mode);
		} else {
			fc.setFileSelectionMode(mode);
		}
		fc.setDialogTitle(title);
		return fc;
	}
}
