package com.obriro.nodejs.utils;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public final class LaunchUtils {

    private LaunchUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Runs the command to completion and captures its output; the process is killed after the timeout.
     */
    @NotNull
    public static ProcessOutput execute(@NotNull GeneralCommandLine commandLine, int timeoutMillis) throws ExecutionException {
        // runProcess blocks the calling thread until the process exits or the timeout passes, and
        // the returned output records the exit code, both streams and whether the timeout was hit.
        return new CapturingProcessHandler(commandLine).runProcess(timeoutMillis);
    }

    /**
     * A new console; the caller attaches it to the handler.
     */
    @NotNull
    public static ConsoleView createConsole(@NotNull ProcessHandler handler, @NotNull Project project, boolean viewer) {
        // The viewer flag goes straight to the console; with true the console is read-only and
        // takes no typed input.
        return new ConsoleViewImpl(project, viewer);
    }
}
