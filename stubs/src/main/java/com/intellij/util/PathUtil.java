// IDE API stand-in.
package com.intellij.util;

public final class PathUtil {
    private static String trim(String path) { return path.replaceFirst("(?<=.)[/\\\\]+$", ""); }

    private static int lastSeparator(String path) { return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')); }

    public static String getFileName(String path) { return trim(path).substring(lastSeparator(trim(path)) + 1); }

    public static String getParentPath(String path) {
        String p = trim(path);
        return lastSeparator(p) < 0 ? "" : p.substring(0, Math.max(lastSeparator(p), 1));
    }
}
