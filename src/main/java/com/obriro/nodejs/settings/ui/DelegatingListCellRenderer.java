/*
 * Base list renderer offering one helper that pads a component to a standard list-row height.
 */
package com.obriro.nodejs.settings.ui;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public abstract class DelegatingListCellRenderer<T> implements ListCellRenderer<T> {

    /**
     * Pads the component's top and bottom so that it is as tall as a standard list row: the look and feel's
     * List.rowHeight, or the font height plus 4 pixels.
     */
    protected void adjustBorderHeight(@NotNull JComponent component) {
        Font font = component.getFont() != null ? component.getFont() : UIManager.getFont("List.font");
        int textHeight = font != null ? component.getFontMetrics(font).getHeight() : 16;
        int rowHeight = Math.max(UIManager.getInt("List.rowHeight"), textHeight + 4);
        // Example: font height 16 and no List.rowHeight (getInt gives 0) make a 20 px row; a 15 px
        // preferred height needs 5 px, split 2 above and 3 below, and a taller component gets no
        // padding.
        int padding = Math.max(0, rowHeight - component.getPreferredSize().height);
        component.setBorder(BorderFactory.createEmptyBorder(padding / 2, 0, padding - padding / 2, 0));
    }
}
