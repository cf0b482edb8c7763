/*
 * Base for project wizard templates that build a project from one npm package. generateProject
 * hands its arguments to the processor's generate in a different order, with settings first, and
 * packageNames wraps the subclass's package name in a one-element list.
 */
package com.obriro.react.wizard;

import com.obriro.nodejs.boilerplate.npx.NpxCommand;
import com.obriro.nodejs.settings.NpmGeneratorSettings;
import com.obriro.nodejs.wizard.processor.NpmProjectProcessor;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class NpmPackageProjectGenerator <T extends NpmGeneratorSettings>  extends WebProjectTemplate<T> implements NpmProjectProcessor<T> {
    @NotNull
    abstract protected String getPackageName();

    @NotNull
    protected abstract List<NpxCommand> getNpxCommands();

    @Override
    public void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull T settings, @NotNull Module module) {
        this.generate(settings, project, baseDir, module);
    }

    @NotNull
    public List<String> packageNames() {
        // The returned list is immutable and always holds exactly one name.
        return Collections.singletonList(getPackageName());
    }


}
