/*
 * Project-level service that turns the package NodeUtil.findLocalBinaryFilePackageInPath returns
 * for "node" into a NodeJsInterpreterRef, and then into an interpreter. No result is kept, so
 * every call repeats the lookup.
 */
package com.obriro.nodejs.interpreter;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's Node.js interpreter: `node` found on PATH.
 */
@Service(Service.Level.PROJECT)
public final class NodeJsInterpreterManager {
    private final Project project;

    public NodeJsInterpreterManager(@NotNull Project project) {
        this.project = project;
    }

    @NotNull
    public static NodeJsInterpreterManager getInstance(@NotNull Project project) {
        return project.getService(NodeJsInterpreterManager.class);
    }

    @NotNull
    public NodeJsInterpreterRef initInterpreterRef() {
        // When the lookup finds nothing, the ref is created from null, which
        // NodeJsInterpreterRef.create turns into an empty name.
        NodePackage node = NodeUtil.findLocalBinaryFilePackageInPath("node");
        return NodeJsInterpreterRef.create(node != null ? node.getSystemIndependentPath() : null);
    }

    @Nullable
    public NodeJsInterpreter getInterpreter() {
        // An empty ref resolves to null, so this returns null whenever no node was found.
        return initInterpreterRef().resolve(project);
    }
}
