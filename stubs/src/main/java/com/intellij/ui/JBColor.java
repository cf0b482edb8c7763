// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ui;

import java.awt.Color;

/** Always the light-theme colour. */
public class JBColor extends Color {
    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
    }
}
