/*
 * Holds exactly one of a constant package and a reference name; the private constructor and the
 * two factories keep the other field null. Equality covers both fields, so refs built from equal
 * packages collapse in sets, as in listPackageRefs.
 */
package com.obriro.nodejs.boilerplate.node;

import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Either a constant package or a name resolved per interpreter.
 */
public final class NodePackageRef {
    private final NodePackage constantPackage;
    private final String referenceName;

    private NodePackageRef(@Nullable NodePackage constantPackage, @Nullable String referenceName) {
        this.constantPackage = constantPackage;
        this.referenceName = referenceName;
    }

    @NotNull
    public static NodePackageRef create(@NotNull NodePackage pkg) {
        return new NodePackageRef(pkg, null);
    }

    @NotNull
    public static NodePackageRef create(@NotNull String referenceName) {
        return new NodePackageRef(null, referenceName);
    }

    @Nullable
    public NodePackage getConstantPackage() {
        return constantPackage;
    }

    @Nullable
    public String getReferenceName() {
        return referenceName;
    }

    public boolean isConstant() {
        return constantPackage != null;
    }

    @NotNull
    public String getPresentableText() {
        // An npx package is shown by its command ("npx <command>") rather than by the npx
        // executable's path.
        if (constantPackage instanceof NpxNodePackage) {
            return ((NpxNodePackage)constantPackage).getPresentableText();
        }
        // A reference ref shows its name as it is.
        return constantPackage != null ? constantPackage.getPresentablePath() : referenceName;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof NodePackageRef other
                            && Objects.equals(constantPackage, other.constantPackage)
                            && Objects.equals(referenceName, other.referenceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(constantPackage, referenceName);
    }

    @Override
    public String toString() {
        // String conversion shows the same text as getPresentableText.
        return getPresentableText();
    }
}
