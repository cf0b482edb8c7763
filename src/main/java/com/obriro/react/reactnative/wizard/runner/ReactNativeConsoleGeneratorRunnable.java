/*
 * Wizard step that launches the React Native project generator and then adjusts the new module. It
 * keeps the chosen component version and the local-directory flag. It passes them, with the base
 * class's project, interpreter, package and directory, to a ReactNativeConsoleProcessComputable
 * that builds the command arguments. Afterwards it excludes the build and native platform folders
 * from the created module.
 */
package com.obriro.react.reactnative.wizard.runner;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.wizard.runner.ConsoleGeneratorRunnable;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactNativeConsoleGeneratorRunnable extends ConsoleGeneratorRunnable {
    private final boolean isGenerateInLocalDir;
    /**
     * Passed through unchanged as the value of the generator's --version argument.
     */
    private final String componentVersion;

    public ReactNativeConsoleGeneratorRunnable(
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
    public ThrowableComputable<ProcessHandler, ExecutionException> getComputable() {
        // Each call creates a new computable from the values fixed at construction.
        return new ReactNativeConsoleProcessComputable(
                super.getProject(),
                super.getNodeJsInterpreter(),
                super.getNodePackage(),
                super.getProjectDir(),
                componentVersion,
                isGenerateInLocalDir
        );
    }

    @Override
    public void customizeModule(@NotNull VirtualFile baseDir, @Nullable ContentEntry entry) {
        // Without a content entry there is nothing to mark, so no folder is excluded.
        if (entry != null) {
            entry.addExcludeFolder(baseDir.getUrl() + "/build");
            entry.addExcludeFolder(baseDir.getUrl() + "/android");
            entry.addExcludeFolder(baseDir.getUrl() + "/ios");
        }
    }
}
