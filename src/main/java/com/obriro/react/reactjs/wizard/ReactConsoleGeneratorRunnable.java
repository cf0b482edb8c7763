/*
 * Wizard step that runs the React project generator and then adjusts the new module. It stores the
 * TypeScript and generate-in-local-dir choices. It hands them, with the base class's project,
 * interpreter, package and directory, to a ReactConsoleProcessComputable, which turns them into
 * command-line arguments. customizeModule then works on the created module's root.
 */
package com.obriro.react.reactjs.wizard;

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

public class ReactConsoleGeneratorRunnable extends ConsoleGeneratorRunnable {

    private final boolean isTypeScriptSelected;
    private final boolean isGenerateInLocalDir;

    public ReactConsoleGeneratorRunnable(
            Project project,
            NodeJsInterpreter nodeJsInterpreter,
            NodePackage nodePackage,
            VirtualFile projectDir,
            boolean isTypeScriptSelected,
            boolean isGenerateInLocalDir
    ) {
        super(project, nodeJsInterpreter, nodePackage, projectDir);
        this.isTypeScriptSelected = isTypeScriptSelected;
        this.isGenerateInLocalDir = isGenerateInLocalDir;
    }

    @Override
    public ThrowableComputable<ProcessHandler, ExecutionException> getComputable() {
        // Each call builds a new computable from flags fixed at construction.
        return new ReactConsoleProcessComputable(
                super.getProject(),
                super.getNodeJsInterpreter(),
                super.getNodePackage(),
                super.getProjectDir(),
                isTypeScriptSelected,
                isGenerateInLocalDir
        );
    }

    @Override
    public void customizeModule(@NotNull VirtualFile baseDir, @Nullable ContentEntry entry) {
        // Without a content entry there is nothing to exclude from, so the step is skipped.
        if (entry != null) {
            entry.addExcludeFolder(baseDir.getUrl() + "/build");
        }
    }
}
