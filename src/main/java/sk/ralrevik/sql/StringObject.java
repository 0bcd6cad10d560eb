package sk.ralrevik.sql;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A text value kept as the bytes read from the server, decoded on demand. */
public class StringObject {
	private final byte[] value;
	private final String encoding;

	public StringObject(byte[] value, String encoding) {
		this.value = value;
		this.encoding = encoding;
	}

	/** Decoded with the encoding given in the constructor, UTF-8 when none. */
	public String getValue() {
		return encoding == null ? getValue(StandardCharsets.UTF_8) : getValue(encoding);
	}

	public String getValue(String charsetName) {
		return getValue(Charset.forName(javaCharsetName(charsetName)));
	}

	/** MySQL's utf8, utf8mb3 and utf8mb4 are Java's UTF-8, the other names are the same */
	public static String javaCharsetName(String mysqlCharset) {
		return mysqlCharset.startsWith("utf8") ? "UTF-8" : mysqlCharset;
	}

	public String getValue(Charset charset) {
		return new String(value, charset);
	}

	public byte[] getValueByte() {
		return value;
	}

	@Override
	public String toString() {
		return getValue();
	}
}
