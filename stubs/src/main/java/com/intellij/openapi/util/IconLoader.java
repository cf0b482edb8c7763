// IDE API stand-in.
package com.intellij.openapi.util;

import java.awt.*;
import java.net.URL;
import javax.swing.*;

public final class IconLoader {
    /** Raster images load; SVG (unreadable by the JDK) and missing resources give a blank 16x16 icon. */
    public static Icon getIcon(String path, Class<?> aClass) {
        URL url = aClass.getResource(path);
        if (url != null && !path.endsWith(".svg")) return new ImageIcon(url);
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) { }

            @Override
            public int getIconWidth() { return 16; }

            @Override
            public int getIconHeight() { return 16; }
        };
    }
}
