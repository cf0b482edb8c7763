// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** What AbstractNewProjectStep.EP_NAME ("directoryProjectGenerator") lists. */
public interface DirectoryProjectGenerator<T> {
    ProjectGeneratorPeer<T> createPeer();

    void generateProject(Project project, VirtualFile baseDir, T settings, Module module);
}
