// IDE API stand-in.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.*;

/** Answers from the modules' content entries; there are no libraries or source roots. */
public class ProjectFileIndex {
    private final Project project;

    public ProjectFileIndex(Project project) { this.project = project; }

    public static ProjectFileIndex getInstance(Project project) { return project.getService(ProjectFileIndex.class); }

    private record Match(Module module, ContentEntry entry, VirtualFile root) { }

    private Match find(VirtualFile file) {
        Match best = null;
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                VirtualFile root = entry.getFile();
                if (root != null && VfsUtilCore.isAncestor(root, file, false)
                        && (best == null || VfsUtilCore.isAncestor(best.root, root, true))) {
                    best = new Match(module, entry, root);
                }
            }
        }
        return best;
    }

    public VirtualFile getContentRootForFile(VirtualFile file, boolean honorExclusion) {
        Match match = find(file);
        return match == null || honorExclusion && match.entry.isExcluded(file) ? null : match.root;
    }

    public Module getModuleForFile(VirtualFile file) {
        // Excluded folders still count here, while the platform's getModuleForFile gives null for
        // a file under an excluded folder.
        Match match = find(file);
        return match == null ? null : match.module;
    }

    public boolean isInLibrary(VirtualFile file) { return false; }

    public VirtualFile getSourceRootForFile(VirtualFile file) { return null; }
}
