/*
 * Static helpers for resources outside the code: icons loaded through the class loader, and files
 * and properties kept under the .garvoro folder of the user's home directory. Both property
 * methods get their file through getUserFile, so that folder is made before any read or write.
 */
package garvoro.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.utils.FileUtils;

public final class GarvoRoUtil {

	private GarvoRoUtil() {
	}

	/** icon from the classpath, null when missing */
	public static ImageIcon createIcon(String path) {
		URL url = GarvoRoUtil.class.getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url);
	}

	/** file in the user's folder user.home/.garvoro (created when missing) */
	public static File getUserFile(String name) {
		File file = new File(System.getProperty("user.home"), ".garvoro/" + name);
		// The result of mkdirs is ignored; it is false both when the folder already exists and
		// when it cannot be made.
		file.getParentFile().mkdirs();
		return file;
	}

	public static Properties loadUserProperties(String name) throws GarvoRoException {
		try {
			return FileUtils.loadPopertiesFromFile(getUserFile(name).getPath(), false);
		} catch (IOException ex) {
			throw new GarvoRoException(ex);
		}
	}

	public static void storeUserProperties(String name, Properties props) throws GarvoRoException {
		FileUtils.storePropertiesToFile(props, getUserFile(name).getPath());
	}
}
