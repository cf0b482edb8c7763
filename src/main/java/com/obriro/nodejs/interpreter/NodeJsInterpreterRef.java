/*
 * Immutable value holding a trimmed executable path. Equality and the hash use that text, and
 * resolve turns a non-empty name into a NodeJsLocalInterpreter.
 */
package com.obriro.nodejs.interpreter;

import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference to a local interpreter by the path of its node executable; this layer has no aliases.
 */
public final class NodeJsInterpreterRef {
    private final String referenceName;

    private NodeJsInterpreterRef(@NotNull String referenceName) {
        this.referenceName = referenceName;
    }

    @NotNull
    public static NodeJsInterpreterRef create(@Nullable String referenceName) {
        // Null becomes "" and surrounding blanks are cut, so " /usr/bin/node " and "/usr/bin/node"
        // give equal refs and an all-blank entry counts as empty.
        return new NodeJsInterpreterRef(referenceName == null ? "" : referenceName.trim());
    }

    @NotNull
    public String getReferenceName() {
        return referenceName;
    }

    @Nullable
    public NodeJsInterpreter resolve(@NotNull Project project) {
        // Empty name gives null; any other name gives a new NodeJsLocalInterpreter on every call,
        // whether or not the file exists.
        return referenceName.isEmpty() ? null : new NodeJsLocalInterpreter(referenceName);
    }

    @Nullable
    public NodeJsInterpreter resolveWithoutAliases(@NotNull Project project) {
        return resolve(project);
    }

    @Override
    public boolean equals(Object o) {
        // The names are compared exactly, with no separator normalisation, so "C:/n/node.exe" and
        // "C:\n\node.exe" are different refs here.
        return o instanceof NodeJsInterpreterRef && referenceName.equals(((NodeJsInterpreterRef)o).referenceName);
    }

    @Override
    public int hashCode() {
        return referenceName.hashCode();
    }
}
