// IDE API stand-in.
package com.intellij.util;

public final class PlatformUtils {
    /**
     * Always false here; IntelliJ gives true when running in Rider.
     */
    public static boolean isRider() { return false; }
}
