package org.minoto.excel.entity.style;

import java.util.HashSet;
import java.util.Set;

/**
 * The styles of a book as far as the reader needs them: which XFs show a date.
 */
public class Styles {
    private final Set<Integer> dateXfs = new HashSet<>();

    private Styles() { }

    public static Styles forReader() {
        return new Styles();
    }

    /**
     * Test if a number format shows a date or time: it holds y, m, d, h or s outside quoted
     * text, escaped characters and brackets other than elapsed time ([h], [mm], [ss]).
     *
     * @param code the format code
     * @return true if it is a date format
     */
    public static boolean testCodeIsDate(String code) {
        if (code == null) return false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '"') {
                int end = code.indexOf('"', i + 1);
                if (end < 0) break;
                i = end;
            } else if (c == '\\' || c == '_' || c == '*') {
                i++;
            } else if (c == '[') {
                int end = code.indexOf(']', i + 1);
                if (end < 0) break;
                String s = code.substring(i + 1, end).toLowerCase();
                if (!s.isEmpty() && s.replaceAll("[hms]", "").isEmpty()) return true;
                i = end;
            } else if ("yYmMdDhHsS".indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mark an XF as a date style
     *
     * @param xf the XF index
     */
    public void addDateFmtCache(int xf) {
        dateXfs.add(xf);
    }

    /**
     * @param xf the XF index
     * @return true if the XF shows a date
     */
    public boolean isDate(int xf) {
        return dateXfs.contains(xf);
    }
}
