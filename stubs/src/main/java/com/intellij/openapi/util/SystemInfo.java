// IDE API stand-in.
package com.intellij.openapi.util;

public final class SystemInfo {
    public static final boolean isWindows = System.getProperty("os.name", "").startsWith("Windows");
    public static final boolean isUnix = !isWindows;
}
