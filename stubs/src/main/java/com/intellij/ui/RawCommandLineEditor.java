// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class RawCommandLineEditor extends JPanel {
    /**
     * One single-line field, where the IDE editor also offers an expandable multi-line view.
     */
    private final JBTextField textField = new JBTextField();

    public RawCommandLineEditor() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }
}
