// IDE API stand-in.
package com.intellij.execution.configuration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class EnvironmentVariablesComponent extends JPanel {
    private final EnvironmentVariablesTextFieldWithBrowseButton field = new EnvironmentVariablesTextFieldWithBrowseButton();

    public EnvironmentVariablesComponent() {
        super(new BorderLayout(6, 0));
        add(new JLabel("Environment variables:"), BorderLayout.WEST);
        add(field);
    }

    public EnvironmentVariablesData getEnvData() { return field.getData(); }
    public void setEnvData(EnvironmentVariablesData data) { field.setData(data); }
}
