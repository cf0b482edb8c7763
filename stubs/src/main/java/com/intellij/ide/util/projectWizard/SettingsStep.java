// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public interface SettingsStep {
    void addSettingsField(String label, JComponent field);

    void addSettingsComponent(JComponent component);

    ModuleNameLocationSettings getModuleNameLocationSettings();
}
