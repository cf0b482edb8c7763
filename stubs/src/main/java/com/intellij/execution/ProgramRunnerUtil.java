// IDE API stand-in.
package com.intellij.execution;

import com.intellij.execution.configurations.*;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.*;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.CompletableFuture;

// What the IDE's Run/Debug action does; the future gives the descriptor once it is shown.
public final class ProgramRunnerUtil {
    // Used when no registered runner can run: executes the state and builds the content.
    private static final ProgramRunner<RunnerSettings> DEFAULT_RUNNER = new ProgramRunner<>() {
        @Override public String getRunnerId() { return "defaultRunner"; }
        @Override public boolean canRun(String executorId, RunProfile profile) { return true; }

        @Override
        public void execute(ExecutionEnvironment env) throws ExecutionException {
            RunProfileState state = env.getRunProfile().getState(env.getExecutor(), env);
            ExecutionResult result = state == null ? null : state.execute(env.getExecutor(), this);
            env.getCallback().processStarted(result == null ? null : new RunContentBuilder(result, env).showRunContent(null));
        }
    };

    private ProgramRunnerUtil() {}

    /**
     * The IDE's method of this name returns nothing; this one returns a future that gives the
     * shown descriptor or completes with the failure.
     */
    public static CompletableFuture<RunContentDescriptor> executeConfiguration(RunnerAndConfigurationSettings settings,
                                                                             Executor executor) {
        // When no registered runner accepts the executor and configuration, null passes on and the
        // default runner executes the state; in the IDE, nothing runs in that case.
        return executeConfiguration(settings, executor, ProgramRunner.PROGRAM_RUNNER_EP.getExtensionList().stream()
                .filter(r -> r.canRun(executor.getId(), settings.getConfiguration())).findFirst().orElse(null));
    }

    // runner null: the default runner, which executes the configuration's RunProfileState.
    public static CompletableFuture<RunContentDescriptor> executeConfiguration(RunnerAndConfigurationSettings settings,
                                                                             Executor executor, ProgramRunner<?> runner) {
        CompletableFuture<RunContentDescriptor> result = new CompletableFuture<>();
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                run(settings.getConfiguration(), settings, executor, runner != null ? runner : DEFAULT_RUNNER, result);
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void run(RunConfiguration conf, RunnerAndConfigurationSettings settings, Executor executor,
                            ProgramRunner<?> runner, CompletableFuture<RunContentDescriptor> result) throws Exception {
        conf.checkConfiguration();
        ExecutionEnvironment env = new ExecutionEnvironment(executor, runner, settings, conf.getProject());
        // Before-run tasks run here, off the EDT; the runner then executes on the EDT.
        for (BeforeRunTask<?> task : conf.getBeforeRunTasks()) {
            for (BeforeRunTaskProvider provider : BeforeRunTaskProvider.EP_NAME.getExtensionList()) {
                if (task.isEnabled() && provider.getId().equals(task.getProviderId())
                        && !provider.executeTask(DataContext.EMPTY_CONTEXT, conf, env, task)) {
                    throw new ExecutionException("Before-run task '" + provider.getName() + "' failed");
                }
            }
        }
        env.setCallback(new ProgramRunner.Callback() {
            @Override
            public void processStarted(RunContentDescriptor descriptor) {
                if (descriptor != null) {
                    RunContentManager.getInstance(env.getProject()).showRunContent(executor, descriptor);
                    ProcessHandler handler = descriptor.getProcessHandler();
                    if (handler != null && !handler.isStartNotified()) handler.startNotify();
                }
                result.complete(descriptor);
            }

            @Override public void processNotStarted(Throwable error) { result.completeExceptionally(error); }
        });
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                runner.execute(env);
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
    }
}
