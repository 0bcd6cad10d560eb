package garvoro.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StringUtil {

    private StringUtil() {
    }

    /** The non-null items joined with the delimiter. */
    public static String concatWithDelim(List<String> items, String delim) {
        final StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (item != null) {
                if (sb.length() > 0) {
                    sb.append(delim);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * The SQL statements (without the closing ';') that start at this line; further lines are read from the reader
     * until the last statement is closed by ';'. Block comments, "-- " comments and blank lines are dropped; quoted
     * text is kept as it is.
     */
    public static String[] removeComment(String line, BufferedReader reader) throws IOException {
        final List<String> statements = new ArrayList<String>();
        final StringBuilder sb = new StringBuilder();
        // ' ' = SQL, '*' = inside a block comment, a quote character = inside that quote
        char state = ' ';
        boolean open = false;
        String current = line;
        while (current != null) {
            final int len = current.length();
            for (int i = 0; i < len; i++) {
                final char c = current.charAt(i);
                final char next = i + 1 < len ? current.charAt(i + 1) : ' ';
                if (state == '*') {
                    if (c == '*' && next == '/') {
                        state = ' ';
                        i++;
                    }
                } else if (state != ' ') {
                    sb.append(c);
                    if (c == '\\' && state != '`' && i + 1 < len) {
                        sb.append(next);
                        i++;
                    } else if (c == state) {
                        state = ' ';
                    }
                } else if (c == '/' && next == '*') {
                    state = '*';
                    i++;
                } else if (c == '-' && next == '-' && (i + 2 == len || Character.isWhitespace(current.charAt(i + 2)))) {
                    break;
                } else if (c == ';') {
                    addStatement(statements, sb, open);
                    open = false;
                } else {
                    sb.append(c);
                    open |= !Character.isWhitespace(c);
                    if (c == '\'' || c == '"' || c == '`') {
                        state = c;
                    }
                }
            }
            if (state == ' ' && !open) {
                sb.setLength(0);
                break;
            }
            sb.append('\n');
            current = reader.readLine();
        }
        addStatement(statements, sb, open);
        return statements.toArray(new String[0]);
    }

    private static void addStatement(List<String> statements, StringBuilder sb, boolean open) {
        if (open) {
            statements.add(sb.toString().trim());
        }
        sb.setLength(0);
    }
}
