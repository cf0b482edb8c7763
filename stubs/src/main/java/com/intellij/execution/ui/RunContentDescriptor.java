// IDE API stand-in.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.Icon;
import javax.swing.JComponent;

public class RunContentDescriptor {
    private final ExecutionConsole executionConsole;
    private final ProcessHandler processHandler;
    private final JComponent component;
    private final String displayName;
    private final Icon icon;

    public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component,
                                String displayName, Icon icon) {
        this.executionConsole = executionConsole;
        this.processHandler = processHandler;
        this.component = component;
        this.displayName = displayName;
        this.icon = icon;
    }

    public ExecutionConsole getExecutionConsole() { return executionConsole; }
    public ProcessHandler getProcessHandler() { return processHandler; }
    public JComponent getComponent() { return component; }
    public String getDisplayName() { return displayName; }
    public Icon getIcon() { return icon; }
}
