// IDE API stand-in.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.Icon;
import javax.swing.JComponent;

public class RunContentDescriptor {
    private final ExecutionConsole executionConsole;
    private final ProcessHandler processHandler;
    private final String displayName;

    /**
     * component and icon are dropped; the platform's descriptor keeps them for getComponent and
     * getIcon.
     */
    public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component,
                                String displayName, Icon icon) {
        this.executionConsole = executionConsole;
        this.processHandler = processHandler;
        this.displayName = displayName;
    }

    public ExecutionConsole getExecutionConsole() { return executionConsole; }
    public ProcessHandler getProcessHandler() { return processHandler; }
    public String getDisplayName() { return displayName; }
}
