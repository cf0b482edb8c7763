/*
 * Turns the React Native wizard choices into generator arguments: the init command, a target
 * folder and an explicit version.
 */
package com.obriro.react.reactnative.wizard.runner;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.wizard.runner.ConsoleProcessComputable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReactNativeConsoleProcessComputable extends ConsoleProcessComputable {

    private final boolean isGenerateInLocalDir;
    private final String componentVersion;

    public ReactNativeConsoleProcessComputable(
            Project project,
            NodeJsInterpreter nodeJsInterpreter,
            NodePackage nodePackage,
            VirtualFile projectDir,
            String componentVersion,
            boolean isGenerateInLocalDir

    ) {
        super(project, nodeJsInterpreter, nodePackage, projectDir);
        this.isGenerateInLocalDir = isGenerateInLocalDir;
        this.componentVersion = componentVersion;
    }

    @Override
    protected String[] generatorArgs(@NotNull Project project, @NotNull VirtualFile projectDir, @NotNull NodePackage nodePackage) {
        List<String> parameters = new ArrayList<>();
        parameters.add("init");
        // Uses the project directory's name when generating in a local directory, otherwise ".".
        parameters.add(this.isGenerateInLocalDir ? projectDir.getName() : ".");
        parameters.add("--version");
        // Added as given; with a local directory named MyApp and version 0.74.0 the result is
        // ["init", "MyApp", "--version", "0.74.0"].
        parameters.add(this.componentVersion);
        return parameters.toArray(new String[]{});
    }
}
