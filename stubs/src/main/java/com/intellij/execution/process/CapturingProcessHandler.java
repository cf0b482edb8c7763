// IDE API stand-in.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

public class CapturingProcessHandler extends OSProcessHandler {
    private final ProcessOutput output = new ProcessOutput();

    public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
        super(commandLine);
        addProcessListener(new ProcessListener() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
                if (outputType == ProcessOutputTypes.STDOUT) output.appendStdout(event.getText());
                else if (outputType == ProcessOutputTypes.STDERR) output.appendStderr(event.getText());
            }

            @Override public void processTerminated(ProcessEvent event) { output.setExitCode(event.getExitCode()); }
        });
    }

    // timeoutMs <= 0: no limit. On timeout the process tree is killed.
    public ProcessOutput runProcess(int timeoutMs) {
        startNotify();
        if (!waitFor(timeoutMs > 0 ? timeoutMs : Long.MAX_VALUE)) {
            output.setTimeout();
            destroyProcess();
            waitFor(5000);
        }
        return output;
    }
}
