// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.util.ui;

import java.awt.Component;

public class StatusText {
    private final Component owner;
    private String text = "";

    public StatusText(Component owner) {
        this.owner = owner;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (owner != null) owner.repaint();
    }
}
