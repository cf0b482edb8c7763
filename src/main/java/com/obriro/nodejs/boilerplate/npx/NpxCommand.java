/*
 * Wraps a command for npx and builds the matching package, searching PATH for npx on every call,
 * so each result reflects PATH at that time.
 */
package com.obriro.nodejs.boilerplate.npx;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.utils.NodeUtil;

import org.jetbrains.annotations.NotNull;

public class NpxCommand {
    private final String command;

    public NpxCommand(@NotNull String command) {
        this.command = command;
    }

    /**
     * The command run by npx from PATH; with no npx found the path is empty and the package is invalid.
     */
    @NotNull
    public NpxNodePackage createPackage() {
        NodePackage npx = NodeUtil.findLocalBinaryFilePackageInPath("npx");
        // An empty path makes isEmptyPath true, so validation reports the package as empty.
        return new NpxNodePackage(npx != null ? npx.getSystemIndependentPath() : "", command);
    }
}
