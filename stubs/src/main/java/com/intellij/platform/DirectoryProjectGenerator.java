// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

/** What AbstractNewProjectStep.EP_NAME ("directoryProjectGenerator") lists. */
public interface DirectoryProjectGenerator<T> {
    String getName();

    Icon getIcon();

    ProjectGeneratorPeer<T> createPeer();

    void generateProject(Project project, VirtualFile baseDir, T settings, Module module);
}
