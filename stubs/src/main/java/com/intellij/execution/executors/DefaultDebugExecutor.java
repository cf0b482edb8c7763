// IDE API stand-in.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultDebugExecutor extends Executor {
    public static final String EXECUTOR_ID = "Debug";
    private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

    public static Executor getDebugExecutorInstance() { return INSTANCE; }
    @Override public String getId() { return EXECUTOR_ID; }
}
