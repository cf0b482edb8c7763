// IDE API stand-in.
package com.intellij.openapi.actionSystem;

import java.util.Collection;

public class DefaultActionGroup extends ActionGroup {
    /**
     * Actions are dropped here, unlike the platform group, which keeps them as its children.
     */
    public void add(AnAction action) { }
    public void addAll(Collection<? extends AnAction> actions) { }
}
