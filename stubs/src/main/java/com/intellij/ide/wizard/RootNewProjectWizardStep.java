// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.WizardContext;

public class RootNewProjectWizardStep implements NewProjectWizardStep {
    private final WizardContext context;

    public RootNewProjectWizardStep(WizardContext context) {
        this.context = context;
    }

    @Override
    public WizardContext getContext() {
        return context;
    }
}
