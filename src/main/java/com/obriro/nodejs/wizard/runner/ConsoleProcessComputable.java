/*
 * Turns an interpreter, a generator package and a project folder into an unstarted process
 * handler. compute checks that the interpreter is local and valid, picks the executable and first
 * arguments by package kind and appends the subclass's generatorArgs. It then fixes the working
 * folder, environment and charset. For a package folder, entryScript reads its package.json to
 * choose the script node runs, and every problem surfaces as an ExecutionException with a
 * user-facing message.
 */
package com.obriro.nodejs.wizard.runner;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.utils.NodeUtil;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the generator process in the project folder: `npx --yes <command> <args>` for an npx package, else
 * `node <package's bin script> <args>`. The handler is not started.
 */
public abstract class ConsoleProcessComputable implements ThrowableComputable<ProcessHandler, ExecutionException> {
    private final Project project;
    private final NodeJsInterpreter nodeJsInterpreter;
    private final NodePackage nodePackage;
    private final VirtualFile projectDir;

    protected ConsoleProcessComputable(Project project, @Nullable NodeJsInterpreter interpreter, NodePackage nodePackage,
                                       VirtualFile projectDir) {
        this.project = project;
        this.nodeJsInterpreter = interpreter;
        this.nodePackage = nodePackage;
        this.projectDir = projectDir;
    }

    protected abstract String @NotNull [] generatorArgs(@NotNull Project project, @NotNull VirtualFile projectDir,
                                                         @NotNull NodePackage nodePackage);

    @Override
    @NotNull
    public ProcessHandler compute() throws ExecutionException {
        // When tryCast yields no local interpreter, an exception with the "unspecified
        // interpreter" message is thrown before anything else.
        NodeJsLocalInterpreter node = NodeJsLocalInterpreter.tryCast(nodeJsInterpreter);
        if (node == null) {
            throw new ExecutionException(NodeJsBundle.message("dialog.message.node.interpreter.unspecified.error.text"));
        }
        String nodeError = node.validate();
        if (nodeError != null) {
            throw new ExecutionException(nodeError);
        }
        GeneralCommandLine commandLine = new GeneralCommandLine();
        if (nodePackage instanceof NpxNodePackage npxPackage) {
            // An npx beside the chosen node, or under its global prefix, is preferred. Only when
            // none is found is the package's own path validated and used as the npx executable.
            NodePackage npx = NodeUtil.findBinaryFilePackage(node, "npx");
            if (npx == null) {
                checkValid(npxPackage);
                npx = npxPackage;
            }
            commandLine.setExePath(npx.getSystemDependentPath());
            // --yes lets npx install a missing package without asking, since a prompt would
            // otherwise stall the run.
            commandLine.addParameter("--yes");
            commandLine.addParameter(npxPackage.getCommand());
        } else {
            checkValid(nodePackage);
            commandLine.setExePath(node.getInterpreterSystemDependentPath());
            // node runs the resolved entry script rather than the package path, so a package
            // folder works as well as a script file.
            commandLine.addParameter(entryScript(new File(nodePackage.getSystemDependentPath())));
        }
        for (String arg : generatorArgs(project, projectDir, nodePackage)) {
            commandLine.addParameter(arg);
        }
        commandLine.withWorkDirectory(projectDir.getPath());
        // CONSOLE passes on the environment a console-launched process would get; PATH is then
        // overridden below.
        commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
        // The chosen node comes first on PATH, for npx's `#!/usr/bin/env node` and the generator's children.
        String nodeDir = new File(node.getInterpreterSystemDependentPath()).getAbsoluteFile().getParent();
        // PATH comes from the IDE's own environment, and the put below replaces whatever PATH the
        // command line would otherwise pass on.
        String path = System.getenv("PATH");
        // With node at /opt/node/bin/node and PATH "/usr/bin", the child sees
        // "/opt/node/bin:/usr/bin"; an unset or empty PATH becomes just "/opt/node/bin".
        commandLine.getEnvironment().put("PATH", path == null || path.isEmpty() ? nodeDir : nodeDir + File.pathSeparator + path);
        // Process output is decoded as UTF-8 whatever the platform default is.
        commandLine.withCharset(StandardCharsets.UTF_8);
        return new KillableColoredProcessHandler(commandLine);
    }

    private static void checkValid(@NotNull NodePackage pkg) throws ExecutionException {
        // The label names the field in the returned message, and a null message means the package
        // is valid.
        String error = pkg.validateAndGetErrorMessage(NodeJsBundle.message("generator.package.label"));
        if (error != null) {
            throw new ExecutionException(error);
        }
    }

    /**
     * A file runs as it is. For a package folder: its package.json "bin" (a string, or the entry named after
     * the unscoped package name, else the first entry), else index.js.
     */
    @NotNull
    private static String entryScript(@NotNull File pkg) {
        if (pkg.isFile()) {
            return pkg.getPath();
        }
        JsonObject packageJson = PackageJsonUtil.readPackageJson(pkg);
        JsonElement bin = packageJson != null ? packageJson.get("bin") : null;
        // An empty bin object is left alone and falls through to index.js, because
        // iterator().next() would throw on it.
        if (bin != null && bin.isJsonObject() && !bin.getAsJsonObject().isEmpty()) {
            JsonElement name = packageJson.get("name");
            // Everything up to the last '/' is stripped, so "@scope/create-x" looks up key
            // "create-x". A missing or non-string name gives "", and then the first entry is
            // normally used.
            String unscoped = name != null && name.isJsonPrimitive() ? name.getAsString().replaceFirst(".*/", "") : "";
            JsonObject entries = bin.getAsJsonObject();
            // The fallback is the first entry in the object's order, which for Gson is the order
            // written in package.json.
            bin = entries.has(unscoped) ? entries.get(unscoped) : entries.entrySet().iterator().next().getValue();
        }
        // A string bin resolves against the package folder, e.g. "bin/cli.js" gives
        // <pkg>/bin/cli.js. No package.json, or a bin that is not a string, gives <pkg>/index.js.
        // The script's existence is not checked here.
        return new File(pkg, bin != null && bin.isJsonPrimitive() ? bin.getAsString() : "index.js").getPath();
    }

    protected NodePackage getNodePackage() {
        return nodePackage;
    }
}
