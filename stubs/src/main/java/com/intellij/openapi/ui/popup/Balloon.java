// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.ui.popup;

public interface Balloon {
    void hide();
}
