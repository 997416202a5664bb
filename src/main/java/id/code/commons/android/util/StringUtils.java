/*
 * String helpers that treat null as empty or blank, plus a null-tolerant prefix test that ignores
 * case.
 */
package id.code.commons.android.util;

public class StringUtils {
    public static String empty = "";

    public static String trimToNull(String string) {
        if (string == null) return null;
        // Returns null for null or blank input; otherwise it returns the input trimmed.
        return isBlank(string) ? null : string.trim();
    }

    public static boolean isBlank(String string) {
        // The trim test alone covers the earlier cases; whitespace means characters up to U+0020,
        // so "\t\n" is blank.
        return
                string == null ||
                        string.length() == 0 ||
                        string.length() == 1 && string.equals(" ") ||
                        string.trim().length() == 0
                ;
    }

    /**
     * True for null or zero-length input; unlike isBlank, spaces count as content.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        int l1 = str != null ? str.length() : 0;
        int l2 = prefix != null ? prefix.length() : 0;

        // A null string or prefix gives false; an empty prefix matches any non-null string;
        // ("Bearer x", "bearer") gives true.
        return (l1 >= l2) && str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, l2);
    }
}
