// IDE API stand-in.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
    JComponent getComponent();

    JComponent getTargetComponent();

    void setTargetComponent(JComponent component);
}
