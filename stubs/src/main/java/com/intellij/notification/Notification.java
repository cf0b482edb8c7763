// IDE API stand-in.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// notify prints "[TYPE] title: content" and keeps the notification (getShown).
public class Notification {
    private static final List<Notification> SHOWN = new CopyOnWriteArrayList<>();
    private final String title;
    private final String content;
    private final NotificationType type;

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.type = type;
    }

    public String getContent() { return content; }

    /**
     * Ignores project; only records and prints, unlike IntelliJ, which posts to the notification
     * bus.
     */
    public void notify(Project project) {
        SHOWN.add(this);
        System.out.println("[" + type + "] " + (title.isEmpty() ? "" : title + ": ") + content);
    }

    public static List<Notification> getShown() { return List.copyOf(SHOWN); }
}
