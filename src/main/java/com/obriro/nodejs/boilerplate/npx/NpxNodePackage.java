package com.obriro.nodejs.boilerplate.npx;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
        return command.isEmpty() ? "npx" : "npx " + command;
    }

    @Override
    @Nullable
    public SemVer getVersion() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && command.equals(((NpxNodePackage)o).command);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + command.hashCode();
    }
}
