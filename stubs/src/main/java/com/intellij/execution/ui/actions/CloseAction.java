// IDE API stand-in.
package com.intellij.execution.ui.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

public class CloseAction extends AnAction {
    /**
     * Arguments ignored; the platform's action closes that descriptor's tab.
     */
    public CloseAction(Executor executor, RunContentDescriptor descriptor, Project project) {}
}
