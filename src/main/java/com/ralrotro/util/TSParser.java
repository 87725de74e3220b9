package com.ralrotro.util;

/**
 * Text helpers for the GMF text format.
 */
public class TSParser {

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
                    case '\\' -> sb.append("\\\\");
                    case '"' -> sb.append("\\\"");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    default -> sb.append(c);
                }
            }
        }
        return sb.append('"').toString();
    }
}
