// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.ui;

public enum MessageType {
    /**
     * Only WARNING exists here; the IDE enum also has INFO and ERROR.
     */
    WARNING
}
