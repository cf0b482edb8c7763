/*
 * Immutable result of a generator wizard: the chosen interpreter ref, the package ref and the
 * resolved package, all non-null and set once. Extending UserDataHolderBase lets callers attach
 * further keyed values with putUserData.
 */
package com.obriro.nodejs.settings;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.openapi.util.UserDataHolderBase;

import org.jetbrains.annotations.NotNull;

/**
 * What a generator wizard collected: the interpreter, the package reference and the resolved package.
 */
public class NpmGeneratorSettings extends UserDataHolderBase {
    private final NodeJsInterpreterRef nodeJsInterpreterRef;
    private final NodePackageRef nodePackageRef;
    private final NodePackage nodePackage;

    /**
     * All three values are kept as given and never replaced.
     */
    public NpmGeneratorSettings(@NotNull NodeJsInterpreterRef interpreterRef, @NotNull NodePackageRef packageRef,
                                @NotNull NodePackage nodePackage) {
        this.nodeJsInterpreterRef = interpreterRef;
        this.nodePackageRef = packageRef;
        this.nodePackage = nodePackage;
    }

    @NotNull
    public NodeJsInterpreterRef getNodeJsInterpreterRef() {
        return nodeJsInterpreterRef;
    }

    @NotNull
    public NodePackageRef getNodePackageRef() {
        return nodePackageRef;
    }

    @NotNull
    public NodePackage getNodePackage() {
        return nodePackage;
    }
}
