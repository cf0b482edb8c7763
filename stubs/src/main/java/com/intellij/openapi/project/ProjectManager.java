// IDE API stand-in.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.util.Disposer;
import java.io.File;

public class ProjectManager {
    private final Project defaultProject = new Project(null);

    public static ProjectManager getInstance() {
        return ApplicationManager.getApplication().getService(ProjectManager.class);
    }

    public Project getDefaultProject() { return defaultProject; }

    /** The folder (made if missing) as a project with one module whose content root it is. */
    public Project loadAndOpenProject(String basePath) {
        File dir = new File(basePath).getAbsoluteFile().toPath().normalize().toFile();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Cannot create " + dir);
        // No project or module files are read or written for the folder, unlike the platform,
        // which loads the project's stored settings.
        Project project = new Project(dir.getPath().replace('\\', '/'));
        ModuleManager.getInstance(project).newModule(project.getBasePath());
        return project;
    }

    public boolean closeAndDispose(Project project) {
        Disposer.dispose(project);
        // The result is always true, while the platform gives false when closing is cancelled.
        return true;
    }
}
