package sk.ralrevik.sql.clazzez;

import sk.ralrevik.sql.StringObject;

public final class ValueTransformerFactory {

    private ValueTransformerFactory() {
    }

    public static IValueToStringTransformer getValueTransformer(Class<?> clazz, String encoding) {
        if (String.class.equals(clazz)) {
            final IValueToStringTransformer stringObjectTransformer = new StringObjectTransformer(encoding);
            // a value typed into a cell is a plain String, a value read from the server a StringObject
            return value -> value instanceof StringObject ? stringObjectTransformer.transform(value) : String.valueOf(value);
        }
        return value -> String.valueOf(value);
    }

}
