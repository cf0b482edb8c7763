// IDE API stand-in.
package com.intellij.terminal;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

public class TerminalExecutionConsoleBuilder {
    private final Project project;

    public TerminalExecutionConsoleBuilder(Project project) { this.project = project; }
    /**
     * A plain ConsoleViewImpl, not the IDE's terminal-emulating console.
     */
    public ConsoleView build() { return new ConsoleViewImpl(project, true); }
}
