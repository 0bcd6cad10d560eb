/*
 * Static helpers for local file work: reading text lines, loading and storing Properties, writing
 * bytes or text, compressing one file into a .gz or .zip beside it, creating a file with its
 * parent directories, reading a whole file into memory and deleting a file. The line readers,
 * storePropertiesToFile and readFile wrap IOException in GarvoRoException; the other methods let
 * IOException reach the caller.
 */
package sk.ralrevik.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;

public final class FileUtils {

	//Utility class;

	private FileUtils() {
	}

	/**
	 * Lines of length zero are skipped and the rest are trimmed, so a line of only spaces still
	 * yields an empty string; file order is kept.
	 */
	public static String[] readLinesFromFile(String fileName) throws GarvoRoException {
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String strLine;
			final List<String> lines = new ArrayList<String>();
			while ((strLine = br.readLine()) != null) {
				if (strLine.length() > 0)
					lines.add(strLine.trim());
			}
			return lines.toArray(new String[lines.size()]);
		} catch (IOException ex) {
			throw new GarvoRoException(ex);
		}

	}

	/**
	 * Same reading rules as readLinesFromFile, but the list is returned as is instead of being
	 * copied into an array.
	 */
	public static List<String> readLinesFromFileAsArray(final String fileName) throws GarvoRoException {
		File file_ = new File(fileName);
		try (BufferedReader br = new BufferedReader(new FileReader(file_))) {
			String strLine;
			final List<String> lines = new ArrayList<String>();
			while ((strLine = br.readLine()) != null) {
				if (strLine.length() > 0)
					lines.add(strLine.trim());
			}
			return lines;
		} catch (IOException ex) {
			throw new GarvoRoException(ex);
		}
	}

	/**
	 * Creates or overwrites the target file; with a null comment argument Properties.store writes
	 * only its timestamp line before the entries.
	 */
	public static void storePropertiesToFile(Properties props, String fileName) throws GarvoRoException {
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			props.store(out, null);
		} catch (IOException ex) {
			throw new GarvoRoException(ex);
		}
	}

	/**
	 * A missing file yields an empty Properties object unless failOnMissingFile is true, in which
	 * case the FileNotFoundException is rethrown; other IOExceptions propagate after the stream is
	 * closed in finally.
	 */
	public static Properties loadPopertiesFromFile(String fileName, boolean failOnMissingFile) throws IOException {
		final Properties props = new Properties();
		FileInputStream properitesInputStream = null;
		try {
			File properitesFile = new File(fileName);
			properitesInputStream = new FileInputStream(properitesFile);
			props.load(properitesInputStream);
		} catch (FileNotFoundException ex) {
			if (failOnMissingFile) {
				throw ex;
			}
		} finally {
			if (properitesInputStream != null) {
				properitesInputStream.close();
			}
		}
		return props;
	}

	/**
	 * Creates or truncates the file and writes all bytes in one call.
	 */
	public static void writeToFile(String fileName, byte[] data) throws IOException {
		final File out = new File(fileName);
		try (OutputStream os = new FileOutputStream(out)) {
			os.write(data);
		}
	}

	/**
	 * FileWriter encodes the text with the platform default charset and replaces any existing
	 * content.
	 */
	public static void writeToFile(File out, String text) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(out);
			writer.write(text);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Writes the content to a sibling named path + ".gz", e.g. data.csv becomes data.csv.gz,
	 * copying in 1024-byte blocks and returning the new path. Errors while closing the input are
	 * swallowed, while closing gzipOut finishes the GZIP output and its errors propagate.
	 */
	public static String gzipFile(final File fileToGzip) throws IOException {
		final String compressedFileName = fileToGzip.getPath() + ".gz";
		BufferedInputStream bufInput = null;
		GZIPOutputStream gzipOut = null;
		try {
			FileOutputStream fileOut = new FileOutputStream(compressedFileName);
			gzipOut = new GZIPOutputStream(fileOut);
			FileInputStream fileInput = new FileInputStream(fileToGzip);
			bufInput = new BufferedInputStream(fileInput);
			byte[] buffer = new byte[1024];
			int bytes_read;
			while ((bytes_read = bufInput.read(buffer)) >= 0) {
				gzipOut.write(buffer, 0, bytes_read);
			}
		} finally {
			try {
				if (bufInput != null) {
					bufInput.close();
				}
			} catch (IOException ex) {
			}
			if (gzipOut != null) {
				gzipOut.close();
			}
		}
		return compressedFileName;
	}

	/**
	 * Builds path + ".zip" holding a single entry named by the file's base name without
	 * directories, e.g. /tmp/a.txt gives /tmp/a.txt.zip with entry a.txt.
	 */
	public static String zipFile(File fileToZip) throws IOException {
		final String zipfileName = fileToZip.getPath() + ".zip";
		byte[] buffer = new byte[1024];
		ZipOutputStream zipOutput = null;
		try {
			zipOutput = new ZipOutputStream(new FileOutputStream(zipfileName));
			try (FileInputStream byteStream = new FileInputStream(fileToZip)) {
				zipOutput.putNextEntry(new ZipEntry(fileToZip.getName()));
				int bytes = 0;
				while ((bytes = byteStream.read(buffer)) > 0) {
					zipOutput.write(buffer, 0, bytes);
				}
				zipOutput.closeEntry();
			}
		} finally {
			if (zipOutput != null) {
				zipOutput.close();
			}
		}

		return zipfileName;
	}

	/**
	 * Only a missing file is created, together with any missing parent directories; an existing
	 * file is returned untouched. A GarvoRoException is raised when a newly created file cannot be
	 * made writable.
	 */
	public static File createFile(String fileToReplaceName) throws IOException, GarvoRoException {
		File newFile = new File(fileToReplaceName);
		if (!newFile.exists()) {
			File parent = newFile.getParentFile();
			if (parent != null && !parent.exists()) {
				if (parent.mkdirs()) {
					parent.setWritable(true);
				}
			}
			if (newFile.createNewFile()) {
				if (!newFile.canWrite()) {
					boolean canWrite = newFile.setWritable(true);
					if (!canWrite) {
						throw new GarvoRoException(Msg.getMessage("Check your permissions in directory ###",
								newFile.getParentFile().getPath()));
					}
				}
			}
		}
		return newFile;
	}

	/**
	 * The array is sized from file.length() before reading and filled one byte per read() call; an
	 * IOException is rethrown as GarvoRoException carrying only its text.
	 */
	public static byte[] readFile(File file) throws GarvoRoException {

		byte[] bytes = null;
		try (InputStream is = new FileInputStream(file)) {

			// Get the size of the file
			long length = file.length();

			// Create the byte array to hold the data
			bytes = new byte[(int) length];

			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			while ((numRead = is.read()) != -1) {
				bytes[offset] = (byte) numRead;
				offset++;
			}
		} catch (IOException ex) {
			throw new GarvoRoException(ex.toString());
		}
		return bytes;
	}

	/**
	 * Returns false both when the path does not exist and when the deletion fails.
	 */
	public static boolean deleteFile(String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			return f.delete();
		}
		return false;
	}

}
