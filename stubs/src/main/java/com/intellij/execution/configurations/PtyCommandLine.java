// IDE API stand-in.
package com.intellij.execution.configurations;

// No pseudo-terminal here: it launches like GeneralCommandLine.
public class PtyCommandLine extends GeneralCommandLine {
    public PtyCommandLine() {}
}
