/*
 * Subclasses provide the process through getComputable and may adjust the module's content entry,
 * and other code may register consumers before the run. runThrowable wires a console and a
 * termination listener to the handler, shows the run tab and starts the process last. The
 * follow-up on exit runs on a pooled thread and only waits on the EDT for the write action.
 */
package com.obriro.nodejs.wizard.runner;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a project generator in a console. When it exits with 0: refreshes the project folder, lets the
 * subclass customize the module's content entry (in a write action), then calls the after-generation
 * consumers on a pooled thread. Any other exit code is reported as an error notification.
 */
public abstract class ConsoleGeneratorRunnable extends NotificationThrowableRunner<ExecutionException> {
    private final NodeJsInterpreter nodeJsInterpreter;
    private final NodePackage nodePackage;
    private final VirtualFile projectDir;
    /**
     * Iteration works on a snapshot, so a consumer added after the loop starts is not called in
     * that run and no ConcurrentModificationException arises. Consumers run in the order they were
     * added.
     */
    private final List<Consumer<ProcessHandler>> afterGenerationConsumers = new CopyOnWriteArrayList<>();

    protected ConsoleGeneratorRunnable(Project project, @Nullable NodeJsInterpreter interpreter, NodePackage nodePackage,
                                       VirtualFile projectDir) {
        super(project);
        this.nodeJsInterpreter = interpreter;
        this.nodePackage = nodePackage;
        this.projectDir = projectDir;
    }

    public abstract ThrowableComputable<ProcessHandler, ExecutionException> getComputable();

    /**
     * Empty by default. It is called inside a write action on the EDT with the content entry
     * rooted exactly at baseDir, or with null when the folder has no module or no such entry.
     */
    public void customizeModule(@NotNull VirtualFile baseDir, @Nullable ContentEntry entry) {
    }

    public void addAfterGenerationConsumer(@NotNull Consumer<ProcessHandler> consumer) {
        afterGenerationConsumers.add(consumer);
    }

    @Override
    protected void runThrowable() throws ExecutionException {
        // compute may throw ExecutionException, which run() turns into an error notification
        // before any console is made.
        ProcessHandler handler = getComputable().compute();
        ConsoleView console = new ConsoleViewImpl(getProject(), true);
        console.attachToProcess(handler);
        handler.addProcessListener(new ProcessListener() {
            @Override
            public void processTerminated(@NotNull ProcessEvent event) {
                // Moved to a pooled thread because afterTermination blocks in invokeAndWait and in
                // a synchronous file refresh, which must not hold up the thread that delivers
                // process events.
                ApplicationManager.getApplication().executeOnPooledThread(() -> afterTermination(handler));
            }
        });
        // Tab title text: an npx package shows its presentable text, and any other package shows
        // its last path segment, e.g. "create-app" for /opt/gen/create-app.
        String generator = nodePackage instanceof NpxNodePackage npx ? npx.getPresentableText()
                                                                     : new File(nodePackage.getSystemDependentPath()).getName();
        RunContentDescriptor descriptor = new RunContentDescriptor(console, handler, console.getComponent(),
                                                                   NodeJsBundle.message("generator.console.title", generator), null);
        RunContentManager.getInstance(getProject()).showRunContent(DefaultRunExecutor.getRunExecutorInstance(), descriptor);
        // Started only after the console and listener are attached, so the first output lines and
        // even a very fast exit are seen.
        handler.startNotify();
    }

    private void afterTermination(@NotNull ProcessHandler handler) {
        Integer exitCode = handler.getExitCode();
        // A missing exit code also counts as failure and is reported as "null".
        if (exitCode == null || exitCode != 0) {
            notifyError(NodeJsBundle.message("generator.failed.exit.code", String.valueOf(exitCode)));
            return;
        }
        // Refreshed first so the generated files are in the virtual file system before the module
        // is customized and the consumers run.
        VfsUtil.markDirtyAndRefresh(false, true, true, projectDir);
        Application application = ApplicationManager.getApplication();
        // invokeAndWait makes the write action finish on the EDT before any consumer is called.
        application.invokeAndWait(() -> application.runWriteAction(() -> customizeModule(projectDir, findContentEntry())));
        for (Consumer<ProcessHandler> consumer : afterGenerationConsumers) {
            consumer.accept(handler);
        }
    }

    @Nullable
    private ContentEntry findContentEntry() {
        Module module = ModuleUtilCore.findModuleForFile(projectDir, getProject());
        if (module != null) {
            for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                // Only an entry rooted exactly at projectDir matches; an entry on a parent or
                // child folder leaves the result null.
                if (projectDir.equals(entry.getFile())) {
                    return entry;
                }
            }
        }
        return null;
    }

    @Nullable
    protected NodeJsInterpreter getNodeJsInterpreter() {
        return nodeJsInterpreter;
    }

    protected NodePackage getNodePackage() {
        return nodePackage;
    }

    protected VirtualFile getProjectDir() {
        return projectDir;
    }
}
