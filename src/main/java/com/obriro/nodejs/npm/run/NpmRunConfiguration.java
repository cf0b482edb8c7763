/*
 * Run configuration holding three strings: the npm arguments, the working folder and an optional
 * node path, edited through a three-row form. When run, CommandLineState calls startProcess, which
 * builds the command line from the current fields. npm comes from the resolved interpreter, then
 * from PATH, and the chosen node's folder is put first on PATH. The process runs under a killable
 * handler that colours output.
 */
package com.obriro.nodejs.npm.run;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.execution.ParametersListUtil;

import java.awt.GridLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs `npm <command>` in the working folder with the interpreter's npm (else npm on PATH).
 */
public class NpmRunConfiguration extends RunConfigurationBase<Object> {
    /**
     * Fields start empty, and the editor stores trimmed text, so an empty interpreterPath means no
     * interpreter was chosen.
     */
    private String workingDirectory = "";
    private String command = "";
    private String interpreterPath = "";

    protected NpmRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @Nullable String name) {
        super(project, factory, name);
    }

    @NotNull
    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(@NotNull String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    @NotNull
    public String getCommand() {
        return command;
    }

    public void setCommand(@NotNull String command) {
        this.command = command;
    }

    public void setInterpreterPath(@NotNull String interpreterPath) {
        this.interpreterPath = interpreterPath;
    }

    @Override
    public @NotNull RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        // The command line is built only when the process starts, so edits made before a run are
        // honoured and a missing npm fails at start as an ExecutionException.
        return new CommandLineState(environment) {
            @Override
            protected @NotNull ProcessHandler startProcess() throws ExecutionException {
                return new KillableColoredProcessHandler(createCommandLine());
            }
        };
    }

    @NotNull
    private GeneralCommandLine createCommandLine() throws ExecutionException {
        // An empty interpreterPath resolves to null, which skips the interpreter-specific npm
        // lookup.
        NodeJsInterpreter interpreter = NodeJsInterpreterRef.create(interpreterPath).resolve(getProject());
        NodePackage npm = interpreter != null ? NodeUtil.findBinaryFilePackage(interpreter, "npm") : null;
        if (npm == null) {
            // Fallback: npm from PATH, used both with no interpreter and when the interpreter has
            // no npm.
            npm = NodeUtil.findLocalBinaryFilePackageInPath("npm");
        }
        if (npm == null) {
            throw new ExecutionException(NodeJsBundle.message("npm.run.configuration.npm.not.found"));
        }
        GeneralCommandLine commandLine = new GeneralCommandLine();
        commandLine.setExePath(npm.getSystemDependentPath());
        // The command string is split into separate arguments, with quoted parts kept together, so
        // `run "my script"` passes "run" and "my script".
        for (String parameter : ParametersListUtil.parse(command)) {
            commandLine.addParameter(parameter);
        }
        commandLine.withWorkDirectory(workingDirectory);
        // The process inherits the environment the IDE gives console processes; the PATH set below
        // overrides the inherited one for this process only.
        commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
        NodeJsLocalInterpreter node = NodeJsLocalInterpreter.tryCast(interpreter);
        if (node != null) {
            // npm's `#!/usr/bin/env node` must find the chosen node.
            String path = System.getenv("PATH");
            String nodeDir = new File(node.getInterpreterSystemDependentPath()).getAbsoluteFile().getParent();
            // Example: node at /opt/node/bin/node and PATH "/usr/bin" give
            // "/opt/node/bin:/usr/bin"; an unset or empty PATH gives the node folder alone.
            commandLine.getEnvironment().put("PATH", path == null || path.isEmpty() ? nodeDir : nodeDir + File.pathSeparator + path);
        }
        // Output is decoded as UTF-8.
        commandLine.withCharset(StandardCharsets.UTF_8);
        return commandLine;
    }

    @Override
    public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        // The editor reads and writes the configuration's private fields directly, which works
        // because it is nested in the same class.
        return new SettingsEditor<NpmRunConfiguration>() {
            private final JTextField commandField = new JTextField();
            private final JTextField directoryField = new JTextField();
            private final JTextField interpreterField = new JTextField();

            @Override
            protected void resetEditorFrom(@NotNull NpmRunConfiguration configuration) {
                commandField.setText(configuration.command);
                directoryField.setText(configuration.workingDirectory);
                interpreterField.setText(configuration.interpreterPath);
            }

            @Override
            protected void applyEditorTo(@NotNull NpmRunConfiguration configuration) {
                // Values are trimmed on apply, so blanks around a path or command are never
                // stored.
                configuration.command = commandField.getText().trim();
                configuration.workingDirectory = directoryField.getText().trim();
                configuration.interpreterPath = interpreterField.getText().trim();
            }

            @Override
            protected @NotNull JComponent createEditor() {
                // Zero rows means any number of rows; with two columns each label and its field
                // share a row, with 8 px between columns and 4 px between rows.
                JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
                panel.add(new JLabel(NodeJsBundle.message("npm.run.configuration.command")));
                panel.add(commandField);
                panel.add(new JLabel(NodeJsBundle.message("npm.run.configuration.workdir")));
                panel.add(directoryField);
                panel.add(new JLabel(NodeJsBundle.message("node.interpreter.label")));
                panel.add(interpreterField);
                return panel;
            }
        };
    }
}
