// IDE API stand-in.
package com.intellij.util;

public final class EnvironmentUtil {
    /**
     * Reads only this process's environment; IntelliJ can also load the login shell's environment.
     */
    public static String getValue(String name) { return System.getenv(name); }
}
