// IDE API stand-in.
package com.intellij.execution.configuration;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

// A text field holding "NAME=value;NAME2=value2".
public class EnvironmentVariablesTextFieldWithBrowseButton extends JPanel {
    private final JTextField field = new JTextField();
    private boolean passParentEnvs = true;

    /**
     * Only a text field is added here, with no button, unlike the IDE's field, whose button opens
     * a dialog for editing the variables.
     */
    public EnvironmentVariablesTextFieldWithBrowseButton() {
        super(new BorderLayout());
        add(field);
    }

    public EnvironmentVariablesData getData() {
        Map<String, String> envs = new LinkedHashMap<>();
        for (String pair : field.getText().split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) envs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
        }
        return EnvironmentVariablesData.create(envs, passParentEnvs);
    }

    public void setData(EnvironmentVariablesData data) {
        passParentEnvs = data.isPassParentEnvs();
        field.setText(data.getEnvs().entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(";")));
    }
}
