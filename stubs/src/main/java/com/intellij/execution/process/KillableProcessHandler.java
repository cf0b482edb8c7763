// IDE API stand-in.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class KillableProcessHandler extends OSProcessHandler {
    /**
     * Adds nothing to OSProcessHandler here, unlike the IDE's handler, which first asks the
     * process to stop softly, by SIGINT on Unix, before killing it.
     */
    public KillableProcessHandler(GeneralCommandLine commandLine) throws ExecutionException { super(commandLine); }
}
