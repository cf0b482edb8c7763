/*
 * Holds one immutable choice between a PTY and plain pipes, which NodeTargetRun reads when it
 * builds the command line.
 */
package com.obriro.nodejs.boilerplate;

import org.jetbrains.annotations.NotNull;

/**
 * How a Node.js process is started: in a PTY or with plain pipes.
 */
public class NodeTargetRunOptions {
    /**
     * When true, NodeTargetRun uses a PtyCommandLine.
     */
    private final boolean ptyEnabled;

    private NodeTargetRunOptions(boolean ptyEnabled) {
        this.ptyEnabled = ptyEnabled;
    }

    /**
     * A PTY unless a screen reader is active: PTY output is full of cursor and escape sequences that screen
     * readers read badly.
     */
    @NotNull
    public static NodeTargetRunOptions defaultPtyOptions(boolean screenReaderActive) {
        return new NodeTargetRunOptions(!screenReaderActive);
    }

    public boolean isPtyEnabled() {
        return ptyEnabled;
    }
}
