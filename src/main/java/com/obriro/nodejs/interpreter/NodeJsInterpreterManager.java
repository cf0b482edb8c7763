package com.obriro.nodejs.interpreter;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's Node.js interpreter: the one a project was generated with, else `node` found on PATH.
 * Kept in memory only.
 */
@Service(Service.Level.PROJECT)
public final class NodeJsInterpreterManager {
    private final Project project;
    private volatile NodeJsInterpreterRef projectRef;

    public NodeJsInterpreterManager(@NotNull Project project) {
        this.project = project;
    }

    @NotNull
    public static NodeJsInterpreterManager getInstance(@NotNull Project project) {
        return project.getService(NodeJsInterpreterManager.class);
    }

    @NotNull
    public NodeJsInterpreterRef initInterpreterRef() {
        NodeJsInterpreterRef ref = projectRef;
        if (ref != null) {
            return ref;
        }
        NodePackage node = NodeUtil.findLocalBinaryFilePackageInPath("node");
        return NodeJsInterpreterRef.create(node != null ? node.getSystemIndependentPath() : null);
    }

    @Nullable
    public NodeJsInterpreter getInterpreter() {
        return initInterpreterRef().resolve(project);
    }

    public void setInterpreterRef(@Nullable NodeJsInterpreterRef ref) {
        projectRef = ref == null || ref.getReferenceName().isEmpty() ? null : ref;
    }
}
