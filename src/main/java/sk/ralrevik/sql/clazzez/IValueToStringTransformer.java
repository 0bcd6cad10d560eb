package sk.ralrevik.sql.clazzez;

/** Turns a cell value into the text written into SQL. */
public interface IValueToStringTransformer {

    String transform(Object value);

}
