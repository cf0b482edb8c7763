// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Rows of a GridBag panel: the label in the first column, the component in the second. */
public class FormBuilder {
    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    public FormBuilder addLabeledComponent(JComponent label, JComponent component) {
        return add(label, component, 4);
    }

    public FormBuilder addLabeledComponent(String labelText, JComponent component) {
        return add(new JLabel(labelText), component, 4);
    }

    public FormBuilder addLabeledComponent(String labelText, JComponent component, int topInset) {
        return add(new JLabel(labelText), component, topInset);
    }

    public FormBuilder addComponent(JComponent component) {
        return add(null, component, 4);
    }

    private FormBuilder add(JComponent label, JComponent component, int topInset) {
        if (label != null) {
            panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(topInset, 0, 0, 8), 0, 0));
        }
        panel.add(component, new GridBagConstraints(label != null ? 1 : 0, row++, label != null ? 1 : 2, 1, 1, 0,
                                                    GridBagConstraints.WEST, getFill(component),
                                                    new Insets(topInset, 0, 0, 0), 0, 0));
        return this;
    }

    protected int getFill(JComponent component) {
        return GridBagConstraints.HORIZONTAL;
    }

    public JPanel getPanel() {
        return panel;
    }
}
