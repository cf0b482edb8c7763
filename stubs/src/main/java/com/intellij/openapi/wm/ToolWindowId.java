// IDE API stand-in.
package com.intellij.openapi.wm;

public interface ToolWindowId {
    String DEBUG = "Debug";
}
