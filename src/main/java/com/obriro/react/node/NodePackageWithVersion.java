/*
 * Pairs a NodePackage with an optional parsed version and orders the pairs. Newer versions come
 * first, equal versions are ordered by system-independent path, and entries without a version sort
 * after all versioned ones.
 */
package com.obriro.react.node;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageWithVersion implements Comparable<NodePackageWithVersion> {
    private final NodePackage nodePackage;
    private final SemVer semVer;

    public NodePackageWithVersion(final @NotNull NodePackage nodePackage, final @Nullable SemVer semVer) {
        this.nodePackage = nodePackage;
        this.semVer = semVer;
    }

    @Override
    public int compareTo(final NodePackageWithVersion nodePackage) {
        final String path = this.nodePackage.getSystemIndependentPath();
        final String otherPath = nodePackage.nodePackage.getSystemIndependentPath();

        if (this.semVer != null && nodePackage.semVer != null) {
            // The arguments are reversed to give descending order, so 18.0.0 sorts before 16.0.0.
            int result = nodePackage.semVer.compareTo(this.semVer);

            return result == 0 ? path.compareTo(otherPath) : result;
        } else if (this.semVer == null && nodePackage.semVer == null) {
            return path.compareTo(otherPath);
        } else {
            // When only this side has a version it returns -1, which puts versioned entries ahead
            // of unversioned ones.
            return nodePackage.semVer == null ? -1 : 1;
        }
    }

    public NodePackage getNodePackage() {
        return this.nodePackage;
    }
}
