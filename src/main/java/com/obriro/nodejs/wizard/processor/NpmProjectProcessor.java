/*
 * Contract for wizard steps that create a project by running an npm-based generator. The
 * implementation supplies the runnable, and generate defers it until the project has opened, then
 * queues it on the EDT. afterGeneration expects a finished handler: it stops on failure, otherwise
 * optionally lifts the output one level up and refreshes the virtual file system so the IDE sees
 * the new files. addNpmRunConfiguration then registers a way to run the result.
 */
package com.obriro.nodejs.wizard.processor;

import com.obriro.nodejs.boilerplate.npm.NpmCommand;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.npm.run.NpmRunConfiguration;
import com.obriro.nodejs.npm.run.NpmRunConfigurationType;
import com.obriro.nodejs.settings.NpmGeneratorSettings;
import com.obriro.nodejs.wizard.runner.NotificationThrowableRunner;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Generates a project with an npm package. The generator always runs in the project folder; with
 * {@link #generateInLocalDir()} it writes into {@code <project>/<name>}, which {@link #afterGeneration} lifts
 * into the project folder.
 */
public interface NpmProjectProcessor<T extends NpmGeneratorSettings> {

    /**
     * Builds the work for this project. projectDir is the folder the generator runs in and the
     * folder that is refreshed afterwards.
     */
    @NotNull
    NotificationThrowableRunner<ExecutionException> getRunnable(@NotNull Project project, @NotNull T settings,
                                                                @NotNull VirtualFile projectDir);

    /**
     * Runs the generator on the EDT once the project is open.
     */
    default void generate(@NotNull T settings, @NotNull Project project, @NotNull VirtualFile baseDir, @NotNull Module module) {
        NotificationThrowableRunner<ExecutionException> runnable = getRunnable(project, settings, baseDir);
        // getRunnable is called right away, before the project is open, so the runnable must not
        // rely on an open project at construction. runAfterOpened then waits for the open, and
        // invokeLater moves the run onto the EDT.
        StartupManager.getInstance(project).runAfterOpened(() -> ApplicationManager.getApplication().invokeLater(runnable));
    }

    /**
     * False by default: the generator's output already lands in the project folder and nothing is
     * moved.
     */
    default boolean generateInLocalDir() {
        return false;
    }

    /**
     * After a successful run: lifts {@code <project>/<name>/*} into the project folder when generating in a
     * local folder, then refreshes the project folder.
     */
    default void afterGeneration(@NotNull Project project, @NotNull VirtualFile projectDir, @NotNull ProcessHandler handler) {
        Integer exitCode = handler.getExitCode();
        // A handler still running (null exit code) or a non-zero exit leaves the disk untouched
        // and skips even the refresh.
        if (exitCode == null || exitCode != 0) {
            return;
        }
        if (generateInLocalDir()) {
            Path dir = Path.of(projectDir.getPath());
            // The generated folder is named after the project folder, so for project /work/app the
            // output is expected at /work/app/app.
            Path generated = dir.resolve(projectDir.getName());
            if (Files.isDirectory(generated)) {
                try (Stream<Path> children = Files.list(generated)) {
                    // toList reads the whole listing before any move, so the moves do not disturb
                    // an open directory stream.
                    for (Path child : children.toList()) {
                        Path target = dir.resolve(child.getFileName());
                        // An existing entry of the project folder wins; the generated one stays behind.
                        if (!Files.exists(target)) {
                            Files.move(child, target);
                        }
                    }
                    // The generated folder is deleted only once it is empty. Any name clash leaves
                    // it in place holding the skipped entries.
                    try (Stream<Path> left = Files.list(generated)) {
                        if (left.findAny().isEmpty()) {
                            Files.delete(generated);
                        }
                    }
                } catch (IOException e) {
                    // A failed move, list or delete is only logged. Entries already moved stay
                    // moved, and the refresh below still runs.
                    Logger.getInstance(NpmProjectProcessor.class).warn("Cannot move the generated files out of " + generated, e);
                }
            }
        }
        // Synchronous (first argument false), recursive refresh that reloads children, so the
        // virtual file system picks up files written by the external process.
        VfsUtil.markDirtyAndRefresh(false, true, true, projectDir);
    }

    /**
     * Adds and selects a run configuration named {@code configName} that runs `npm <command>` in the folder with
     * the project's interpreter; done on the EDT.
     */
    default void addNpmRunConfiguration(@NotNull Project project, @NotNull VirtualFile projectDir, @NotNull String configName,
                                        @NotNull NpmCommand command) {
        // Read on the calling thread before queuing; the configuration keeps only the reference's
        // name.
        String interpreter = NodeJsInterpreterManager.getInstance(project).initInterpreterRef().getReferenceName();
        ApplicationManager.getApplication().invokeLater(() -> {
            RunManager runManager = RunManager.getInstance(project);
            RunnerAndConfigurationSettings settings = runManager.createConfiguration(configName, NpmRunConfigurationType.getInstance().getFactory());
            NpmRunConfiguration configuration = (NpmRunConfiguration)settings.getConfiguration();
            // Virtual-file paths use '/', so they are turned into the OS separator; on Windows
            // "C:/w/app" becomes "C:\w\app".
            configuration.setWorkingDirectory(projectDir.getPath().replace('/', File.separatorChar));
            configuration.setCommand(command.getCliOption(false));
            configuration.setInterpreterPath(interpreter);
            runManager.addConfiguration(settings);
            // Selecting it makes the new configuration the current one for the Run action.
            runManager.setSelectedConfiguration(settings);
        });
    }
}
