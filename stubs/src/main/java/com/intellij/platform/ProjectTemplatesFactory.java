// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class ProjectTemplatesFactory {
    public static final ExtensionPointName<ProjectTemplatesFactory> EP_NAME =
        new ExtensionPointName<>("com.intellij.projectTemplatesFactory");

    public abstract String [] getGroups();

    public abstract ProjectTemplate [] createTemplates(String group, WizardContext context);
}
