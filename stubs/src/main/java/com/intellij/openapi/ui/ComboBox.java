// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    private int minimumAndPreferredWidth = -1;

    public ComboBox() {
    }

    public void setMinimumAndPreferredWidth(int width) {
        minimumAndPreferredWidth = width;
    }

    @Override
    public Dimension getPreferredSize() {
        return adjust(super.getPreferredSize());
    }

    @Override
    public Dimension getMinimumSize() {
        return adjust(super.getMinimumSize());
    }

    private Dimension adjust(Dimension size) {
        if (minimumAndPreferredWidth > 0) size.width = minimumAndPreferredWidth;
        return size;
    }
}
