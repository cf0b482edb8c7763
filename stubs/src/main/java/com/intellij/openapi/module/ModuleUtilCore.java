// IDE API stand-in.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleUtilCore {
    public static Module findModuleForFile(VirtualFile file, Project project) {
        return ProjectFileIndex.getInstance(project).getModuleForFile(file);
    }
}
