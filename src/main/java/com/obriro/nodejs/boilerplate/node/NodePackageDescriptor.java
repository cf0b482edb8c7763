/*
 * Names the packages a field looks for, and makes packages and refs from paths. listPackageRefs
 * searches each content root's top-level node_modules, then a local interpreter's global folder,
 * for every name in turn.
 */
package com.obriro.nodejs.boilerplate.node;

import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageDescriptor {
    private final List<String> packageNames;

    public NodePackageDescriptor(@NotNull List<String> packageNames) {
        // An immutable copy, so later changes to the caller's list have no effect here.
        this.packageNames = List.copyOf(packageNames);
    }

    @NotNull
    public List<String> getPackageNames() {
        return packageNames;
    }

    @NotNull
    public NodePackage createPackage(@NotNull String path) {
        return new NodePackage(path);
    }

    @NotNull
    public NodePackageRef createPackageRef(@NotNull String path) {
        return NodePackageRef.create(createPackage(path));
    }

    /**
     * Installed copies of the package names: the content roots' node_modules first, then the interpreter's
     * global node_modules. Reads the VFS only (no refresh), so it is safe inside a read action.
     */
    @NotNull
    public List<NodePackageRef> listPackageRefs(@NotNull Project project, @Nullable NodeJsInterpreter interpreter) {
        List<VirtualFile> moduleDirs = new ArrayList<>();
        // The default project has no content roots worth searching.
        if (!project.isDefault()) {
            for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
                // Only the node_modules folder directly under each content root is checked, not
                // nested ones.
                VirtualFile nodeModules = root.findChild("node_modules");
                if (nodeModules != null) {
                    moduleDirs.add(nodeModules);
                }
            }
        }
        NodeJsLocalInterpreter local = NodeJsLocalInterpreter.tryCast(interpreter);
        // A global folder exists only for a local interpreter; a null or non-local interpreter
        // adds none.
        VirtualFile global = local != null ? local.getGlobalNodeModulesVirtualDir() : null;
        if (global != null) {
            moduleDirs.add(global);
        }
        // Keeps insertion order and drops duplicates. Names ["a", "b"] with folders [root, global]
        // give a in root, a in global, b in root, b in global.
        Set<NodePackageRef> refs = new LinkedHashSet<>();
        for (String name : packageNames) {
            for (VirtualFile dir : moduleDirs) {
                // A relative lookup, so a name with a slash such as "@scope/pkg" finds the nested
                // folder; only folders count.
                VirtualFile pkg = dir.findFileByRelativePath(name);
                if (pkg != null && pkg.isDirectory()) {
                    refs.add(createPackageRef(pkg.getPath()));
                }
            }
        }
        return new ArrayList<>(refs);
    }
}
