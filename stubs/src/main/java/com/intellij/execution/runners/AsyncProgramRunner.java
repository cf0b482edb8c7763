// IDE API stand-in.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
    @Override
    public void execute(ExecutionEnvironment environment) throws ExecutionException {
        ProgramRunner.Callback callback = environment.getCallback();
        RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
        if (state == null) {
            if (callback != null) callback.processStarted(null);
            return;
        }
        // The descriptor only reaches the callback; the platform routes this through
        // ExecutionManager, which also displays it.
        Promise<RunContentDescriptor> promise = execute(environment, state);
        if (callback != null) {
            promise.onSuccess(callback::processStarted);
            promise.onError(callback::processNotStarted);
        }
    }

    protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state)
            throws ExecutionException;
}
