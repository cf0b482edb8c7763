// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/** No HiDPI scaling here: sizes are used as given. */
public final class JBUI {
    public static int scale(int i) {
        return i;
    }

    public static JBInsets insetsLeft(int left) {
        return new JBInsets(0, left, 0, 0);
    }

    public static final class Borders {

        public static Border empty() {
            return BorderFactory.createEmptyBorder();
        }

        public static Border empty(int topAndBottom, int leftAndRight) {
            return BorderFactory.createEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        }
    }
}
