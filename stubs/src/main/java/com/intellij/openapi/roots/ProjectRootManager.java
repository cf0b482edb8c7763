// IDE API stand-in.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.Arrays;

public class ProjectRootManager {
    private final Project project;
    private volatile Sdk projectSdk;

    public ProjectRootManager(Project project) { this.project = project; }

    public static ProjectRootManager getInstance(Project project) { return project.getService(ProjectRootManager.class); }

    public VirtualFile[] getContentRoots() {
        return Arrays.stream(ModuleManager.getInstance(project).getModules())
                .flatMap(m -> Arrays.stream(ModuleRootManager.getInstance(m).getContentRoots())).toArray(VirtualFile[]::new);
    }

    public Sdk getProjectSdk() { return projectSdk; }

    /**
     * Stores the SDK with no write-action check, unlike IntelliJ, which asserts write access.
     */
    public void setProjectSdk(Sdk sdk) { projectSdk = sdk; }
}
