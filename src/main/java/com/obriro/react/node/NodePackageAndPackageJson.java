/*
 * Pairs a Node package with its optional package.json file as an immutable record.
 */
package com.obriro.react.node;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record NodePackageAndPackageJson(NodePackage nodePackage, VirtualFile packageJson) {

    @NotNull
    public NodePackage getPackage() {
        return nodePackage;
    }

    @Nullable
    public VirtualFile getPackageJson() {
        return packageJson;
    }

    /**
     * Equality and hash use only nodePackage, so pairs that differ only in packageJson count as
     * duplicates in sets and maps. nodePackage must be non-null, or both methods throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass()) return false;
        NodePackageAndPackageJson that = (NodePackageAndPackageJson) o;
        return nodePackage.equals(that.nodePackage);
    }

    @Override
    public int hashCode() {
        return nodePackage.hashCode();
    }

}
