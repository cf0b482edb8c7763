/*
 * Turns a ref into a concrete package for an interpreter, which may be null. Implementations
 * decide how, and may return null when nothing resolves.
 */
package com.obriro.nodejs.boilerplate.npm;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodePackageRefResolver {

    @Nullable
    public abstract NodePackage resolve(@NotNull NodePackageRef ref, @Nullable NodeJsInterpreter interpreter);
}
