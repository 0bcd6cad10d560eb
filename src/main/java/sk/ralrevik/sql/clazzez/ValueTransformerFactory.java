package sk.ralrevik.sql.clazzez;

import sk.ralrevik.sql.StringObject;

public final class ValueTransformerFactory {

    private ValueTransformerFactory() {
    }

    public static IValueToStringTransformer getValueTransformer(Class<?> clazz, String encoding) {
        final IValueToStringTransformer stringObjectTransformer = new StringObjectTransformer(encoding);
        // a value read from a text column is a StringObject, a value typed into a cell a plain String
        return new IValueToStringTransformer() {
            public String transform(Object value) {
                return value instanceof StringObject ? stringObjectTransformer.transform(value) : String.valueOf(value);
            }
        };
    }

}
