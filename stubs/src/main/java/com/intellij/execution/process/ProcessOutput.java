// IDE API stand-in.
package com.intellij.execution.process;

import java.util.ArrayList;
import java.util.List;

public class ProcessOutput {
    private final StringBuilder stdout = new StringBuilder();
    private final StringBuilder stderr = new StringBuilder();
    private int exitCode = -1;
    private boolean timeout;

    public ProcessOutput() {}
    public void appendStdout(String text) { stdout.append(text); }
    public void appendStderr(String text) { stderr.append(text); }
    public void setExitCode(int exitCode) { this.exitCode = exitCode; }
    public void setTimeout() { timeout = true; }
    public String getStdout() { return stdout.toString(); }
    public String getStderr() { return stderr.toString(); }
    public int getExitCode() { return exitCode; }
    public boolean isTimeout() { return timeout; }

    public List<String> getStdoutLines(boolean excludeEmptyLines) {
        List<String> lines = new ArrayList<>();
        for (String line : getStdout().split("\\r?\\n|\\r")) {
            if (!excludeEmptyLines || !line.isBlank()) lines.add(line);
        }
        return lines;
    }
}
