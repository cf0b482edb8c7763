// IDE API stand-in.
package com.intellij.openapi.util.text;

import java.util.Collection;
import java.util.Locale;

public final class StringUtil {
    /** Upper-cases the first letter of every word (allWords) or of the first word only. */
    public static String capitalizeWords(String text, boolean allWords) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            if ((i == 0 || Character.isWhitespace(sb.charAt(i - 1))) && !Character.isWhitespace(sb.charAt(i))) {
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
                if (!allWords) break;
            }
        }
        return sb.toString();
    }

    public static boolean contains(CharSequence s, int start, int end, char c) {
        return s.subSequence(start, end).toString().indexOf(c) >= 0;
    }

    public static boolean containsIgnoreCase(String where, String what) {
        return where.toLowerCase(Locale.ROOT).contains(what.toLowerCase(Locale.ROOT));
    }

    public static boolean endsWith(CharSequence text, CharSequence suffix) {
        return text.toString().endsWith(suffix.toString());
    }

    public static boolean equals(CharSequence s1, CharSequence s2) {
        return s1 == null || s2 == null ? s1 == s2 : s1.toString().contentEquals(s2);
    }
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    public static boolean isEmptyOrSpaces(String s) { return s == null || s.isBlank(); }
    public static boolean isNotEmpty(String s) { return !isEmpty(s); }

    public static String join(Collection<String> strings, String separator) { return String.join(separator, strings); }

    public static String notNullize(String s) { return s == null ? "" : s; }

    public static String nullize(String s) { return isEmpty(s) ? null : s; }

    public static long parseLong(String value, long defaultValue) {
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) { return defaultValue; }
    }

    public static String trimEnd(String s, char suffix) {
        return s.endsWith(String.valueOf(suffix)) ? s.substring(0, s.length() - 1) : s;
    }

    public static String trimStart(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }
}
