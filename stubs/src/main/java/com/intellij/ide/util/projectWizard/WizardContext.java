// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.io.File;

/** What the New Project dialog collects: the project's name and folder. */
public class WizardContext {
    private final Project project;
    private String projectFileDirectory;

    public WizardContext(Project project, Disposable parentDisposable) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    /** The project folder's name. */
    public String getProjectName() {
        return projectFileDirectory == null ? null : new File(projectFileDirectory).getName();
    }

    public String getProjectFileDirectory() {
        return projectFileDirectory;
    }

    public void setProjectFileDirectory(String projectFileDirectory) {
        this.projectFileDirectory = projectFileDirectory;
    }
}
