// IDE API stand-in.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
    private final Executor executor;
    private final RunnerAndConfigurationSettings settings;
    private final Project project;
    private volatile ProgramRunner.Callback callback;

    /**
     * runner is ignored; the platform keeps it for getRunner.
     */
    public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings,
                                Project project) {
        this.executor = executor;
        this.settings = settings;
        this.project = project;
    }

    public Project getProject() { return project; }
    public Executor getExecutor() { return executor; }
    public RunProfile getRunProfile() { return settings.getConfiguration(); }
    /**
     * Always null; the platform returns the content set for reuse.
     */
    public RunContentDescriptor getContentToReuse() { return null; }
    public ProgramRunner.Callback getCallback() { return callback; }
    public void setCallback(ProgramRunner.Callback callback) { this.callback = callback; }
}
