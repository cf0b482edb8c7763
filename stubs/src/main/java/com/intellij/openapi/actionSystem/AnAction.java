// IDE API stand-in.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
    private final String text;

    public AnAction() { this(null, null, null); }
    public AnAction(String text, String description, Icon icon) { this.text = text; }
    public String getTemplateText() { return text; }

    public abstract void actionPerformed(AnActionEvent e);
}
