// IDE API stand-in.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.*;

public class BaseProjectDirectories {
    private final Project project;

    public BaseProjectDirectories(Project project) { this.project = project; }

    public static BaseProjectDirectories getInstance(Project project) {
        return project.getService(BaseProjectDirectories.class);
    }

    public VirtualFile getBaseDirectoryFor(VirtualFile file) {
        // Only the guessed project folder counts as a base directory here, while the platform
        // takes them from the content roots.
        VirtualFile base = ProjectUtil.guessProjectDir(project);
        return base != null && VfsUtilCore.isAncestor(base, file, false) ? base : null;
    }
}
