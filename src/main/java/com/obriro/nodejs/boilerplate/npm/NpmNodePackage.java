/*
 * Adds no behaviour, but since equality compares classes, it never equals a plain NodePackage with
 * the same path.
 */
package com.obriro.nodejs.boilerplate.npm;

import com.obriro.nodejs.boilerplate.node.NodePackage;

import org.jetbrains.annotations.NotNull;

/**
 * The npm package bundled with an interpreter; its version is shown as the interpreter's.
 */
public class NpmNodePackage extends NodePackage {

    public NpmNodePackage(@NotNull String path) {
        super(path);
    }
}
