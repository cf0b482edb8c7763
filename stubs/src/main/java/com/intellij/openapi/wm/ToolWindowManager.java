// IDE API stand-in.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Balloons are printed and kept (getBalloons).
public class ToolWindowManager {
    private final List<String> balloons = new CopyOnWriteArrayList<>();

    public static ToolWindowManager getInstance(Project project) { return project.getService(ToolWindowManager.class); }
    /**
     * Always null here, since no balloon is ever shown; the IDE returns the balloon on that tool
     * window, if there is one.
     */
    public Balloon getToolWindowBalloon(String id) { return null; }

    public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody) {
        String line = "[balloon " + toolWindowId + " " + type + "] " + htmlBody;
        balloons.add(line);
        System.out.println(line);
    }

    public List<String> getBalloons() { return List.copyOf(balloons); }
}
