/*
 * Collects what a Node.js run needs and turns it into a local process handler. Callers put
 * parameters and the working folder into the shared command-line builder, add node options and set
 * the environment, and only then call startProcess, which reads everything at that moment. Direct
 * node options go before the builder's parameters, while environment-routed ones are joined into
 * NODE_OPTIONS. Only local interpreters can be run.
 */
package com.obriro.nodejs.boilerplate;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.openapi.project.Project;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs `node [node options] <parameters>` in the builder's working folder with the run's environment.
 */
public class NodeTargetRun {
    private final NodeJsInterpreter interpreter;
    private final NodeTargetRunOptions options;
    private final TargetedCommandLineBuilder commandLineBuilder = new TargetedCommandLineBuilder();
    /**
     * Placed on node's command line ahead of the builder's parameters, in the order they were
     * added.
     */
    private final List<TargetValue<String>> nodeOptions = new ArrayList<>();
    /**
     * Joined with spaces into NODE_OPTIONS instead of appearing on the command line.
     */
    private final List<TargetValue<String>> envNodeOptions = new ArrayList<>();
    /**
     * Stays DEFAULT until setEnvData is called.
     */
    private EnvironmentVariablesData envData = EnvironmentVariablesData.DEFAULT;

    public NodeTargetRun(@NotNull NodeJsInterpreter interpreter, @NotNull Project project, @NotNull NodeTargetRunOptions options) {
        this.interpreter = interpreter;
        this.options = options;
    }

    @NotNull
    public TargetedCommandLineBuilder getCommandLineBuilder() {
        return commandLineBuilder;
    }

    @NotNull
    public TargetValue<String> path(@NotNull String localPath) {
        // The value is the local path itself, which is all startProcess needs, since it runs only
        // on the local machine.
        return TargetValue.fixed(localPath);
    }

    @NotNull
    public EnvironmentVariablesData getEnvData() {
        return envData;
    }

    public void setEnvData(@NotNull EnvironmentVariablesData envData) {
        this.envData = envData;
    }

    /**
     * Node's own options: on node's command line before the script, or with {@code viaEnvironment} in NODE_OPTIONS.
     */
    public void addNodeOptions(boolean viaEnvironment, @NotNull List<TargetValue<String>> options) {
        (viaEnvironment ? envNodeOptions : nodeOptions).addAll(options);
    }

    /**
     * Builds the process; the handler is not started. The package is already one of the builder's parameters.
     */
    @NotNull
    public ProcessHandler startProcess(@NotNull NodePackage pkg) throws ExecutionException {
        // tryCast gives null for any interpreter that is not local, and that case fails with an
        // ExecutionException.
        NodeJsLocalInterpreter local = NodeJsLocalInterpreter.tryCast(interpreter);
        if (local == null) {
            throw new ExecutionException(NodeJsBundle.message("node.interpreter.unspecified_local_interpreter.dialog.message"));
        }
        // Uses a PTY or plain pipes, depending on the options.
        GeneralCommandLine commandLine = options.isPtyEnabled() ? new PtyCommandLine() : new GeneralCommandLine();
        commandLine.setExePath(local.getInterpreterSystemDependentPath());
        // Order is the executable, then node options, then parameters: with nodeOptions
        // ["--inspect"] and parameters ["cli.js", "start"], the command is node --inspect cli.js
        // start.
        for (TargetValue<String> option : nodeOptions) {
            commandLine.addParameter(value(option));
        }
        for (TargetValue<String> parameter : commandLineBuilder.getParameters()) {
            commandLine.addParameter(value(parameter));
        }
        TargetValue<String> workingDirectory = commandLineBuilder.getWorkingDirectory();
        if (workingDirectory != null) {
            commandLine.withWorkDirectory(value(workingDirectory));
        }
        // passParentEnvs chooses between inheriting the console environment (CONSOLE) and starting
        // from an empty one (NONE).
        commandLine.withParentEnvironmentType(envData.isPassParentEnvs()
                                              ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                              : GeneralCommandLine.ParentEnvironmentType.NONE);
        // The run's own variables are added on top of whatever was inherited.
        commandLine.getEnvironment().putAll(envData.getEnvs());
        if (!envNodeOptions.isEmpty()) {
            List<String> values = new ArrayList<>();
            for (TargetValue<String> option : envNodeOptions) {
                values.add(value(option));
            }
            // Two options such as "--inspect" and "--trace-warnings" become "--inspect
            // --trace-warnings". Because this is put after envData's variables, it replaces any
            // NODE_OPTIONS set there.
            commandLine.getEnvironment().put("NODE_OPTIONS", String.join(" ", values));
        }
        // Output is decoded as UTF-8.
        commandLine.withCharset(StandardCharsets.UTF_8);
        return new KillableColoredProcessHandler(commandLine);
    }

    @NotNull
    private static String value(@NotNull TargetValue<String> value) throws ExecutionException {
        try {
            // Waits at most 10 000 ms for the value; any exception, including a timeout, is
            // rethrown as an ExecutionException with the original as its cause.
            return value.getTargetValue().blockingGet(10_000);
        } catch (Exception e) {
            throw new ExecutionException(e.getMessage(), e);
        }
    }
}
