// IDE API stand-in.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;

public interface ConsoleView extends ExecutionConsole {
    void attachToProcess(ProcessHandler processHandler);

    void addMessageFilter(Filter filter);

    AnAction[] createConsoleActions();
}
