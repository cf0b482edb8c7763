// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.project.Project;

public abstract class AbstractNewProjectWizardStep implements NewProjectWizardStep {
    private final NewProjectWizardStep parentStep;

    public AbstractNewProjectWizardStep(NewProjectWizardStep parentStep) {
        this.parentStep = parentStep;
    }

    @Override
    public WizardContext getContext() {
        return parentStep.getContext();
    }

    @Override
    public void setupProject(Project project) {
    }
}
