/*
 * LayoutManager that spreads children across one row. The preferred size is the sum of the
 * children's widths by their tallest height, plus insets, and the minimum equals it.
 * layoutContainer shares any extra width equally between the gaps. Add and remove are no-ops
 * because the parent's component list is read on every call.
 */
package com.obriro.nodejs.settings.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays children in a row at their preferred widths, the first at the left edge and the last at the right
 * edge, each centred vertically.
 */
public class LeftRightJustifyingLayoutManager implements LayoutManager {

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // Sums widths and takes the maximum height, with no gaps, so only the parent's extra width
        // creates space between children.
        int width = 0;
        int height = 0;
        for (Component child : parent.getComponents()) {
            Dimension size = child.getPreferredSize();
            width += size.width;
            height = Math.max(height, size.height);
        }
        Insets insets = parent.getInsets();
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        Component[] children = parent.getComponents();
        Insets insets = parent.getInsets();
        int innerHeight = parent.getHeight() - insets.top - insets.bottom;
        // Extra width beyond the preferred size, which already includes the insets.
        int free = parent.getWidth() - preferredLayoutSize(parent).width;
        // Example: width 300, no insets, children 50, 70 and 80 wide: free 100, gap 50, children
        // at x 0, 100 and 220, the last ending at 300. A parent that is too narrow gets gap 0, and
        // the children run from the left past the right edge.
        int gap = children.length > 1 ? Math.max(0, free) / (children.length - 1) : 0;
        int x = insets.left;
        for (Component child : children) {
            Dimension size = child.getPreferredSize();
            // A child taller than the inner height is cut to it; a shorter one is centred: inner
            // height 30 and child 20 give a top of insets.top + 5.
            int height = Math.min(size.height, innerHeight);
            child.setBounds(x, insets.top + (innerHeight - height) / 2, size.width, height);
            x += size.width + gap;
        }
    }
}
