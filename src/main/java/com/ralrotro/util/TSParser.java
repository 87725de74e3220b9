package com.ralrotro.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Text helpers for the GMF text format, and a reader of it. The format is made of lines
 * {@code name: value} and of blocks: a line {@code name:}, a line <code>{</code>, the block's
 * items and a line <code>}</code>.
 */
public class TSParser {

    private final Reader reader;

    /**
     * Creates a parser that reads from the reader's current position. It reads one character
     * at a time, so nothing after the last line it is asked for is taken from the reader.
     *
     * @param reader the reader.
     */
    public TSParser(Reader reader) {
        this.reader = reader;
    }

    /**
     * Quotes a string so that it fits on one line of the text format: the result is in
     * double quotes, with backslash, double quote, line feed and carriage return escaped.
     *
     * @param s the string; null is written as the empty string.
     * @return the quoted string.
     */
    public static String toSafeString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\\':
                    case '"':
                        sb.append('\\').append(c);
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    default:
                        sb.append(c);
                }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Undoes {@link #toSafeString(String)}.
     *
     * @param s a quoted string.
     * @return the string it stands for.
     * @throws IOException if s is not a quoted string as toSafeString writes it.
     */
    public static String fromSafeString(String s) throws IOException {
        if (s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"') {
            throw new IOException("Not a quoted string: " + s);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                // The closing quote is never the escaped character, so i stays inside.
                if (++i == s.length() - 1) {
                    throw new IOException("Not a quoted string: " + s);
                }
                c = s.charAt(i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Reads the next item of the current block. A line {@code name: value} gives a property
     * with that value; the opening of a block gives a property with the block's name and a null
     * value, and the block's items follow; the line that closes the current block gives null.
     * Blank lines are skipped.
     *
     * @return the item, or null at the end of the block.
     * @throws IOException at the end of the text, or on a line that is not of the format.
     */
    public TSProperty next() throws IOException {
        String line;
        do {
            line = readLine();
        } while (line.isEmpty());
        if (line.equals("}")) {
            return null;
        }
        int colon = line.indexOf(": ");
        if (colon > 0) {
            return new TSProperty(line.substring(0, colon), line.substring(colon + 2));
        }
        if (line.length() > 1 && line.endsWith(":") && readLine().equals("{")) {
            return new TSProperty(line.substring(0, line.length() - 1), null);
        }
        throw new IOException("Not a line of the format: " + line);
    }

    /**
     * Skips the rest of the current block, with the blocks inside it.
     *
     * @throws IOException as {@link #next()}.
     */
    public void skipBlock() throws IOException {
        for (TSProperty item; (item = next()) != null;) {
            if (item.getValue() == null) {
                skipBlock();
            }
        }
    }

    /**
     * Reads a line without its line break (and a carriage return before it).
     */
    private String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1 && c != '\n') {
            sb.append((char) c);
        }
        if (c == -1 && sb.length() == 0) {
            throw new EOFException("The text ends inside a block");
        }
        int end = sb.length();
        return end > 0 && sb.charAt(end - 1) == '\r' ? sb.substring(0, end - 1) : sb.toString();
    }
}
