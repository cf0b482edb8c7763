// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.wizard;

import java.io.File;

/** The project's name and location (the parent folder), as the context holds them. */
public class NewProjectWizardBaseStep extends AbstractNewProjectWizardStep {
    public NewProjectWizardBaseStep(NewProjectWizardStep parent) {
        super(parent);
    }

    public String getName() {
        return getContext().getProjectName();
    }

    public String getPath() {
        String dir = getContext().getProjectFileDirectory();
        return dir == null ? null : new File(dir).getAbsoluteFile().getParent();
    }
}
