/*
 * Builds the argument list for the React generator command from the two wizard flags and the
 * package version. The first argument picks the target folder. The rest choose JavaScript or
 * TypeScript, and the TypeScript form depends on the generator version.
 */
package com.obriro.react.reactjs.wizard;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.wizard.runner.ConsoleProcessComputable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ReactConsoleProcessComputable extends ConsoleProcessComputable {

    private final boolean isTypeScriptSelected;
    private final boolean isGenerateInLocalDir;

    public ReactConsoleProcessComputable(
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
        List<String> args = new ArrayList<>();

        if (this.isGenerateInLocalDir) {
            // Generating in a local directory passes the project directory's name as the target;
            // otherwise "." is passed.
            args.add(projectDir.getName());
        } else {
            args.add(".");
        }
        if (isTypeScriptSelected) {
            // Versions before 3.3.0 take the --typescript flag; newer ones use the typescript template
            SemVer version = super.getNodePackage().getVersion();
            // An unknown (null) version falls to the template branch; e.g. version 3.2.0 gives
            // [".", "--typescript"], while 3.3.0 or 5.0.0 give [".", "--template", "typescript"].
            if (version != null && !version.isGreaterOrEqualThan(3, 3, 0)) {
                args.add("--typescript");
            } else {
                args.add("--template");
                args.add("typescript");
            }
        } else {
            // Without TypeScript the list is e.g. ["my-app", "--javascript"] when generating in a
            // local directory named my-app.
            args.add("--javascript");
        }

        return args.toArray(new String[]{});
    }

}
