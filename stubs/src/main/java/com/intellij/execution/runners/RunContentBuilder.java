// IDE API stand-in.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;

import javax.swing.JPanel;

// Builds the descriptor; the run pipeline shows it.
public class RunContentBuilder {
    private final ExecutionResult result;
    private final ExecutionEnvironment environment;

    public RunContentBuilder(ExecutionResult result, ExecutionEnvironment environment) {
        this.result = result;
        this.environment = environment;
    }

    public RunContentDescriptor showRunContent(RunContentDescriptor contentToReuse) {
        ExecutionConsole console = result.getExecutionConsole();
        RunProfile profile = environment.getRunProfile();
        // The component is the bare console; the platform's builder wraps it in a tabbed runner
        // layout with toolbar actions.
        return new RunContentDescriptor(console, result.getProcessHandler(),
                console != null ? console.getComponent() : new JPanel(), profile.getName(), profile.getIcon());
    }
}
