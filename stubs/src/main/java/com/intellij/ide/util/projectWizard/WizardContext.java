// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.io.File;

/** What the New Project dialog collects: the project's name and folder. */
public class WizardContext {
    private final Project project;
    private final Disposable disposable;
    private String projectName;
    private String projectFileDirectory;

    public WizardContext(Project project, Disposable parentDisposable) {
        this.project = project;
        this.disposable = parentDisposable;
    }

    public Project getProject() {
        return project;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    /** Defaults to the project folder's name. */
    public String getProjectName() {
        return projectName != null || projectFileDirectory == null ? projectName : new File(projectFileDirectory).getName();
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectFileDirectory() {
        return projectFileDirectory;
    }

    public void setProjectFileDirectory(String projectFileDirectory) {
        this.projectFileDirectory = projectFileDirectory;
    }
}
