// IDE API stand-in.
package com.intellij.openapi.actionSystem;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> actions = new CopyOnWriteArrayList<>();

    public void add(AnAction action) { actions.add(action); }
    public void addAll(Collection<? extends AnAction> actions) { this.actions.addAll(actions); }
    @Override public AnAction[] getChildren(AnActionEvent e) { return actions.toArray(new AnAction[0]); }
}
