// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.Icon;

/** A New Project dialog entry; the dialog lists the available ones by weight. */
public abstract class ModuleBuilder {
    public static final ExtensionPointName<ModuleBuilder> EP_NAME = new ExtensionPointName<>("com.intellij.moduleBuilder");

    public abstract String getBuilderId();

    public abstract String getPresentableName();

    public abstract Icon getNodeIcon();

    public int getWeight() {
        return 0;
    }

    public boolean isAvailable() {
        return true;
    }
}
