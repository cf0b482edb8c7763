// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

/** Keeps the appended fragments (read them with getCharSequence or toString) and paints them in a row. */
public class SimpleColoredComponent extends JComponent {
    private final List<String> texts = new ArrayList<>();
    private final List<SimpleTextAttributes> attributes = new ArrayList<>();
    private Insets ipad = new Insets(1, 2, 1, 2);

    public void clear() {
        texts.clear();
        attributes.clear();
        repaint();
    }

    public void append(String fragment) {
        append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    public void append(String fragment, SimpleTextAttributes attrs) {
        texts.add(fragment);
        attributes.add(attrs);
        revalidate();
        repaint();
    }

    public void setIpad(Insets ipad) {
        this.ipad = ipad;
    }

    public void setMyBorder(Border border) {
        setBorder(border);
    }

    /**
     * mainOnly is ignored here, so every fragment is always joined; in IntelliJ, true leaves out
     * the fragments after the main text.
     */
    public CharSequence getCharSequence(boolean mainOnly) {
        return String.join("", texts);
    }

    @Override
    public String toString() {
        return getCharSequence(false).toString();
    }

    private Font font(int style) {
        Font font = getFont() != null ? getFont() : UIManager.getFont("Label.font");
        // Only the bold and italic bits reach the font, so STYLE_SMALLER is dropped and text is
        // never drawn smaller, unlike IntelliJ.
        return font.deriveFont(style & (Font.BOLD | Font.ITALIC));
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        int width = 0;
        for (int i = 0; i < texts.size(); i++) {
            width += getFontMetrics(font(attributes.get(i).getStyle())).stringWidth(texts.get(i));
        }
        Insets in = getInsets();
        return new Dimension(width + ipad.left + ipad.right + in.left + in.right,
                             getFontMetrics(font(0)).getHeight() + ipad.top + ipad.bottom + in.top + in.bottom);
    }

    @Override
    public int getBaseline(int width, int height) {
        return getInsets().top + ipad.top + getFontMetrics(font(0)).getAscent();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque() && getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        int x = getInsets().left + ipad.left;
        int y = getBaseline(getWidth(), getHeight());
        for (int i = 0; i < texts.size(); i++) {
            SimpleTextAttributes attrs = attributes.get(i);
            g.setFont(font(attrs.getStyle()));
            g.setColor(attrs.getFgColor() != null ? attrs.getFgColor() : getForeground());
            g.drawString(texts.get(i), x, y);
            FontMetrics fm = g.getFontMetrics();
            x += fm.stringWidth(texts.get(i));
        }
    }
}
