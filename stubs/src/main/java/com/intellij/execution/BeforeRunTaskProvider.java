// IDE API stand-in.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.Icon;

public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<?>> {
    public static final ExtensionPointName<BeforeRunTaskProvider<?>> EP_NAME =
            new ExtensionPointName<>("com.intellij.stepsBeforeRunProvider");

    public abstract Key<T> getId();

    public abstract String getName();

    public Icon getIcon() { return null; }
    public boolean isConfigurable() { return false; }

    public abstract T createTask(RunConfiguration runConfiguration);

    public Promise<Boolean> configureTask(DataContext context, RunConfiguration configuration, T task) {
        return Promises.resolvedPromise(false);
    }

    public abstract boolean executeTask(DataContext context, RunConfiguration configuration,
                                        ExecutionEnvironment environment, T task);
}
