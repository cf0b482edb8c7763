// IDE API stand-in.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

public interface ExecutionResult {
    ExecutionConsole getExecutionConsole();

    ProcessHandler getProcessHandler();
}
