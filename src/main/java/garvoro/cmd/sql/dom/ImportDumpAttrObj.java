package garvoro.cmd.sql.dom;

import java.io.File;

/**
 * Options of a dump import: the dump file.
 *
 */
public class ImportDumpAttrObj {

	private final File dumpFile;

	public ImportDumpAttrObj(File dumpFile) {
		this.dumpFile = dumpFile;
	}

	public File getDumpFile() {
		return dumpFile;
	}
}
