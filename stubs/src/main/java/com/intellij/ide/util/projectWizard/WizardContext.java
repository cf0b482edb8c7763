// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

/** What the New Project dialog collects: the project's folder. */
public class WizardContext {
    private String projectFileDirectory;

    /**
     * Arguments ignored; the platform's context keeps them for getProject and getDisposable.
     */
    public WizardContext(Project project, Disposable parentDisposable) {
    }

    public String getProjectFileDirectory() {
        return projectFileDirectory;
    }

    public void setProjectFileDirectory(String projectFileDirectory) {
        this.projectFileDirectory = projectFileDirectory;
    }
}
