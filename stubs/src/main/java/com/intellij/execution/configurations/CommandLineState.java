// IDE API stand-in.
package com.intellij.execution.configurations;

import com.intellij.execution.*;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;

public abstract class CommandLineState implements RunProfileState {
    private final ExecutionEnvironment environment;

    protected CommandLineState(ExecutionEnvironment environment) { this.environment = environment; }

    @Override
    public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
        ProcessHandler handler = startProcess();
        ConsoleView console = createConsole(executor);
        if (console != null) console.attachToProcess(handler);
        return new DefaultExecutionResult(console, handler, createActions(console, handler, executor));
    }

    protected abstract ProcessHandler startProcess() throws ExecutionException;

    protected ConsoleView createConsole(Executor executor) throws ExecutionException {
        // This stub always builds a plain ConsoleViewImpl, unlike the IDE, which builds the
        // console from the state's console builder together with its filters.
        return new ConsoleViewImpl(environment.getProject(), false);
    }

    protected AnAction[] createActions(ConsoleView console, ProcessHandler processHandler, Executor executor) {
        return new AnAction[0];
    }
}
