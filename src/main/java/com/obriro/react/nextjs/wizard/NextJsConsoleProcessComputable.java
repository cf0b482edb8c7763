/*
 * Supplies the command-line arguments for a Next.js generator run, adding target directory,
 * language and prompt flags to the inherited console process setup.
 */
package com.obriro.react.nextjs.wizard;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.wizard.runner.ConsoleProcessComputable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NextJsConsoleProcessComputable extends ConsoleProcessComputable {

    private final boolean isTypeScriptSelected;
    private final boolean isGenerateInLocalDir;

    public NextJsConsoleProcessComputable(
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
    protected String[] generatorArgs(@NotNull Project project, @NotNull VirtualFile projectDir, @NotNull NodePackage nodePackage) {
        // Example: local dir on and TypeScript off, for a directory named shop, gives [shop,
        // --javascript, --yes]. Local dir off and TypeScript on gives [., --yes]. --yes always
        // comes last.
        List<String> params = new ArrayList<>();
        if (isGenerateInLocalDir) {
            params.add(projectDir.getName());
        } else {
            params.add(".");
        }
        if (!isTypeScriptSelected) {
            params.add("--javascript");
        }
        params.add("--yes");
        // The empty array argument lets toArray size the result itself.
        return params.toArray(new String[0]);
    }

}
