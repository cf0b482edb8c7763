// IDE API stand-in.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.util.regex.Pattern;

// Colours are decoded by dropping the ANSI escape sequences from the text.
public class KillableColoredProcessHandler extends KillableProcessHandler {
    private static final Pattern ANSI = Pattern.compile("\u001B\\[[0-?]*[ -/]*[@-~]");

    public KillableColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
        super(commandLine);
    }

    @Override
    public void notifyTextAvailable(String text, Key<?> outputType) {
        String plain = ANSI.matcher(text).replaceAll("");
        // The output type is passed on unchanged, whereas the IntelliJ class reports coloured text
        // under colour-specific subtypes of stdout or stderr.
        if (!plain.isEmpty()) super.notifyTextAvailable(plain, outputType);
    }
}
