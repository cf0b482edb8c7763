// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.wizard;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.project.Project;

public interface NewProjectWizardStep {
    WizardContext getContext();

    /** Called once the project exists; a step chain calls it on each of its steps in order. */
    default void setupProject(Project project) {
    }
}
