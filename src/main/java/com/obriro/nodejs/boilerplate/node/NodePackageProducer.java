/*
 * A functional interface, so a method reference such as a descriptor's createPackage fits it.
 */
package com.obriro.nodejs.boilerplate.node;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NodePackageProducer {
    @NotNull
    NodePackage create(@NotNull String path);
}
