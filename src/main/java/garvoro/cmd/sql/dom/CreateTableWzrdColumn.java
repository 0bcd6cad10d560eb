package garvoro.cmd.sql.dom;

import sk.ralrevik.sql.Row;
import sk.ralrevik.utils.StringUtils;

/**
 * One column definition of the create table wizard (a row of ColumnTableModel):
 * name, type, length/values, precision, default, primary key, unsigned/binary, not null, int size.
 *
 */
public class CreateTableWzrdColumn extends Row {

	public CreateTableWzrdColumn() {
		super(9);
		add("");
		add(null);
		add("");
		add(null);
		add("");
		add(Boolean.FALSE);
		add("_");
		add(Boolean.FALSE);
		add("");
	}

	public String getName() {
		return getString(0);
	}

	public String getType() {
		return getString(1);
	}

	public String getLength() {
		return getString(2);
	}

	public String getPrecision() {
		return getString(3);
	}

	public String getDefault() {
		return getString(4);
	}

	public boolean isPrimaryKey() {
		return Boolean.TRUE.equals(get(5));
	}

	/** "_", "UNSIGNED" or "BINARY" */
	public String getAttribute() {
		return getString(6);
	}

	public boolean isNotNull() {
		return Boolean.TRUE.equals(get(7));
	}

	public String getIntSize() {
		return getString(8);
	}

	public boolean isValidRow() {
		return !StringUtils.isNullOrEmtpyString(getName()) && !StringUtils.isNullOrEmtpyString(getType());
	}
}
