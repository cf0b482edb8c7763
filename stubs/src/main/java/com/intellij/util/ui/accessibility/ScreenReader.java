// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.util.ui.accessibility;

public final class ScreenReader {
    public static boolean isActive() {
        // Always false here; IntelliJ gives true when its screen-reader support is on.
        return false;
    }
}
