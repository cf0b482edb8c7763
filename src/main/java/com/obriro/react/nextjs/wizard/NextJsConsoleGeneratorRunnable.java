/*
 * Drives Next.js project generation in a console. It keeps the TypeScript and target-directory
 * choices and passes them, with the inherited project, interpreter, package and directory, to a
 * NextJsConsoleProcessComputable that produces the process handler. Afterwards it adjusts the new
 * module's content entry. Both flags are fixed at construction and copied unchanged into each
 * computable.
 */
package com.obriro.react.nextjs.wizard;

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

public class NextJsConsoleGeneratorRunnable extends ConsoleGeneratorRunnable {

    private final boolean isTypeScriptSelected;
    private final boolean isGenerateInLocalDir;

    public NextJsConsoleGeneratorRunnable(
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

    /**
     * Builds a new computable on each call, so every run reads the same constructor-time flags.
     */
    @Override
    public ThrowableComputable<ProcessHandler, ExecutionException> getComputable() {
        return new NextJsConsoleProcessComputable(
                super.getProject(), super.getNodeJsInterpreter(),
                super.getNodePackage(), super.getProjectDir(),
                isTypeScriptSelected, isGenerateInLocalDir
        );
    }

    @Override
    public void customizeModule(@NotNull VirtualFile baseDir, @Nullable ContentEntry contentEntry) {
        // Without a content entry nothing is excluded; otherwise the build subfolder, formed by
        // appending /build to baseDir's URL, is marked excluded.
        if (contentEntry != null) {
            contentEntry.addExcludeFolder(baseDir.getUrl() + "/build");
        }
    }

}
