package garvoro.cmd.sql.dom;

/**
 * Options of a dump: the table (null = whole database), drop/create table clauses, encoding (null = default)
 * and compression ("None", "Gzip", "Zip").
 *
 */
public class ExportDumpAttrObj {

	private final String tbname;
	private final boolean dropTbIfEx;
	private final boolean createTbIfNEx;
	private final String encoding;
	private final String compress;

	public ExportDumpAttrObj(String tbname, boolean dropTbIfEx, boolean createTbIfNEx, String encoding, String compress) {
		this.tbname = tbname;
		this.dropTbIfEx = dropTbIfEx;
		this.createTbIfNEx = createTbIfNEx;
		this.encoding = encoding;
		this.compress = compress;
	}

	public String getTbname() {
		return tbname;
	}

	public boolean isDropTbIfEx() {
		return dropTbIfEx;
	}

	public boolean isCreateTbIfNEx() {
		return createTbIfNEx;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getCompress() {
		return compress;
	}
}
