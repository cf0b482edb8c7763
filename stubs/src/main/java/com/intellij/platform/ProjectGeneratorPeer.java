// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;

public interface ProjectGeneratorPeer<Settings> {
    JComponent getComponent(TextFieldWithBrowseButton myLocationField, Runnable checkValid);

    void buildUI(SettingsStep settingsStep);

    Settings getSettings();

    ValidationInfo validate();

    boolean isBackgroundJobRunning();

    void addSettingsListener(SettingsListener listener);

    interface SettingsListener {
        void stateChanged(boolean validSettings);
    }
}
