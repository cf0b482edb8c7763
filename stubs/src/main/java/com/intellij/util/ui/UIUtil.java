// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

public final class UIUtil {

    /** Drops the mnemonic marker: "&Name" gives "Name", "&&" gives "&". */
    public static String replaceMnemonicAmpersand(String value) {
        if (value == null || value.indexOf('&') < 0) return value;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != '&') sb.append(c);
            else if (i + 1 < value.length() && value.charAt(i + 1) == '&') sb.append(value.charAt(++i));
        }
        return sb.toString();
    }

    public static void invokeLaterIfNeeded(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run();
        else SwingUtilities.invokeLater(runnable);
    }

    public static void setEnabled(Component component, boolean enabled, boolean recursively) {
        component.setEnabled(enabled);
        if (recursively && component instanceof Container container) {
            for (Component child : container.getComponents()) setEnabled(child, enabled, true);
        }
    }
}
