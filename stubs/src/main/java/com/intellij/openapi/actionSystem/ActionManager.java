// IDE API stand-in.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionManager {
    public static ActionManager getInstance() {
        return ApplicationManager.getApplication().getService(ActionManager.class);
    }

    /**
     * Place, group and orientation are ignored: the component is an empty panel, unlike the
     * platform toolbar, which shows the group's actions as buttons.
     */
    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        JPanel panel = new JPanel();
        return new ActionToolbar() {
            private JComponent target;

            @Override public JComponent getComponent() { return panel; }
            @Override public JComponent getTargetComponent() { return target; }
            @Override public void setTargetComponent(JComponent component) { target = component; }
        };
    }
}
