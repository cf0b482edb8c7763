// IDE API stand-in.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

public class DefaultExecutionResult implements ExecutionResult {
    private final ExecutionConsole console;
    private final ProcessHandler handler;

    /**
     * The actions are dropped, unlike the IDE's class, which returns them from getActions.
     */
    public DefaultExecutionResult(ExecutionConsole console, ProcessHandler handler, AnAction... actions) {
        this.console = console;
        this.handler = handler;
    }

    @Override public ExecutionConsole getExecutionConsole() { return console; }
    @Override public ProcessHandler getProcessHandler() { return handler; }
}
