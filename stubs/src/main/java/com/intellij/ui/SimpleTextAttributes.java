// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ui;

import java.awt.Color;

public class SimpleTextAttributes {
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_SMALLER = 128;
    public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
    /**
     * Here the colour is a fixed Color.GRAY; IntelliJ uses the theme's inactive text colour.
     */
    public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);

    private final int style;
    private final Color fgColor;

    public SimpleTextAttributes(int style, Color fgColor) {
        this.style = style;
        this.fgColor = fgColor;
    }

    public int getStyle() {
        return style;
    }

    public Color getFgColor() {
        return fgColor;
    }
}
