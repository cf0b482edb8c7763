// IDE API stand-in.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> {
    private JComponent component;

    public final synchronized JComponent getComponent() {
        if (component == null) component = createEditor();
        return component;
    }

    // Builds the form first, so the form shows the settings.
    public final void resetFrom(Settings settings) {
        getComponent();
        resetEditorFrom(settings);
    }

    public final void applyTo(Settings settings) throws ConfigurationException { applyEditorTo(settings); }

    protected abstract void resetEditorFrom(Settings settings);

    protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

    protected abstract JComponent createEditor();
}
