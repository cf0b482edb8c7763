/*
 * Shows a wait cursor over a console from the moment a listener is attached until the process
 * terminates.
 */
package com.obriro.nodejs.console;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public final class ConsoleProgress {

    private ConsoleProgress() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Shows a busy cursor over the console while the process runs.
     */
    public static void install(@NotNull ConsoleView console, @NotNull ProcessHandler handler) {
        JComponent component = console.getComponent();
        // Does nothing when there is no component or the process has already ended, since no
        // termination event would come to reset the cursor.
        if (component == null || handler.isProcessTerminated()) {
            return;
        }
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        handler.addProcessListener(new ProcessListener() {
            @Override
            public void processTerminated(@NotNull ProcessEvent event) {
                // Termination may be reported off the event thread, so the reset is posted to it;
                // a null cursor makes the component use its parent's again.
                SwingUtilities.invokeLater(() -> component.setCursor(null));
            }
        });
    }
}
