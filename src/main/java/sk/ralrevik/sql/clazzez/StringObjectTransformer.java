/*
 * Turns a StringObject value into text: with an encoding set, its raw bytes are decoded through
 * that charset, otherwise its own string value is returned unchanged.
 */
package sk.ralrevik.sql.clazzez;

import java.nio.charset.Charset;

import sk.ralrevik.sql.StringObject;

public class StringObjectTransformer implements IValueToStringTransformer {

    private final String encoding;

    public StringObjectTransformer(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public String transform(Object value) {
        if (this.encoding != null) {
            byte[] data = ((StringObject) value).getValueByte();
            return new String(data, Charset.forName(this.encoding));
        } else {
            return ((StringObject) value).getValue();
        }
    }

}
