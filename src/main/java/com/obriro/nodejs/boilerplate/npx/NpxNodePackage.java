/*
 * Pairs the npx executable's path, kept in the base class, with the command npx should run.
 * Display and equality include the command.
 */
package com.obriro.nodejs.boilerplate.npx;

import com.obriro.nodejs.boilerplate.node.NodePackage;

import org.jetbrains.annotations.NotNull;

/**
 * A command run through npx; the path is the npx executable.
 */
public class NpxNodePackage extends NodePackage {
    private final String command;

    public NpxNodePackage(@NotNull String npxPath, @NotNull String command) {
        super(npxPath);
        this.command = command;
    }

    @NotNull
    public String getCommand() {
        return command;
    }

    @NotNull
    public String getPresentableText() {
        // An empty command, as getNpxBinaryFilePackage creates, shows just "npx".
        return command.isEmpty() ? "npx" : "npx " + command;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already required the same class, so the cast cannot fail.
        return super.equals(o) && command.equals(((NpxNodePackage)o).command);
    }

    @Override
    public int hashCode() {
        // Combines the path's hash with the command's, so the same npx with different commands
        // usually hash apart.
        return 31 * super.hashCode() + command.hashCode();
    }
}
