// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ui.components;

import javax.swing.JRadioButton;

public class JBRadioButton extends JRadioButton {
    public JBRadioButton(String text) {
        super(text);
    }

    public JBRadioButton(String text, boolean selected) {
        super(text, selected);
    }
}
