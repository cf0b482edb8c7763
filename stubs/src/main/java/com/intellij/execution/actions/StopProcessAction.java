// IDE API stand-in.
package com.intellij.execution.actions;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;

public class StopProcessAction extends AnAction {
    public StopProcessAction(String text, String description, ProcessHandler processHandler) {
        // The process handler is dropped here, so the action stops nothing, unlike the IDE's
        // action, which stops that process.
        super(text, description, null);
    }
}
