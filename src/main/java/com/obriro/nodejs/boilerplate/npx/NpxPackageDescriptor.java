/*
 * Offers one npx ref per configured command ahead of the installed copies found by the base
 * descriptor. Separately, it locates a command-less npx for an interpreter.
 */
package com.obriro.nodejs.boilerplate.npx;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpxPackageDescriptor extends NodePackageDescriptor {
    private final List<NpxCommand> npxCommands;

    public NpxPackageDescriptor(@NotNull List<String> packageNames, @NotNull List<NpxCommand> npxCommands) {
        super(packageNames);
        this.npxCommands = List.copyOf(npxCommands);
    }

    @Override
    @NotNull
    public List<NodePackageRef> listPackageRefs(@NotNull Project project, @Nullable NodeJsInterpreter interpreter) {
        List<NodePackageRef> refs = new ArrayList<>();
        // npx refs come first, in the given order, followed by installed copies in the base
        // class's order.
        for (NpxCommand command : npxCommands) {
            refs.add(NodePackageRef.create(command.createPackage()));
        }
        refs.addAll(super.listPackageRefs(project, interpreter));
        return refs;
    }

    /**
     * The npx executable next to the interpreter, else on PATH, as a command-less npx package.
     */
    @Nullable
    public static NodePackage getNpxBinaryFilePackage(@Nullable NodeJsInterpreter interpreter) {
        // Tries the interpreter's own npx first; PATH is searched when the interpreter is null or
        // has none.
        NodePackage npx = interpreter != null ? NodeUtil.findBinaryFilePackage(interpreter, "npx") : null;
        if (npx == null) {
            npx = NodeUtil.findLocalBinaryFilePackageInPath("npx");
        }
        // Rewrapped with an empty command, so it shows as "npx"; null when npx is found in neither
        // place.
        return npx != null ? new NpxNodePackage(npx.getSystemIndependentPath(), "") : null;
    }
}
