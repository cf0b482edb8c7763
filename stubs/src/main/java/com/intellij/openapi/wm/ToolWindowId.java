// IDE API stand-in.
package com.intellij.openapi.wm;

public interface ToolWindowId {
    String RUN = "Run";
    String DEBUG = "Debug";
}
