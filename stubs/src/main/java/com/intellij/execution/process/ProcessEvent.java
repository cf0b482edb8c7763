// IDE API stand-in.
package com.intellij.execution.process;

public class ProcessEvent {
    private final String text;
    private final int exitCode;

    public ProcessEvent(ProcessHandler handler) { this(handler, null, 0); }
    public ProcessEvent(ProcessHandler handler, String text) { this(handler, text, 0); }

    /**
     * The handler argument is ignored, unlike the IntelliJ event, which keeps it as its source.
     */
    public ProcessEvent(ProcessHandler handler, String text, int exitCode) {
        this.text = text;
        this.exitCode = exitCode;
    }

    public String getText() { return text; }
    public int getExitCode() { return exitCode; }
}
