// IDE API stand-in.
package com.intellij.execution.configurations;

import com.intellij.execution.*;
import com.intellij.execution.runners.ProgramRunner;

public interface RunProfileState {
    ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException;
}
