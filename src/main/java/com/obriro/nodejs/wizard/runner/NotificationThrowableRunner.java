/*
 * Adapts work that can throw a checked exception to Runnable for invokeLater and similar queues.
 * Subclasses put the work in runThrowable, and run reports any failure as an error notification in
 * the project's "Node.js" group.
 */
package com.obriro.nodejs.wizard.runner;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * A runnable whose work may fail; a failure becomes an error notification instead of an exception.
 */
public abstract class NotificationThrowableRunner<E extends Throwable> implements Runnable {
    public static final String NOTIFICATION_GROUP = "Node.js";
    private final Project project;

    protected NotificationThrowableRunner(@NotNull Project project) {
        this.project = project;
    }

    protected abstract void runThrowable() throws E;

    @Override
    public final void run() {
        try {
            runThrowable();
        } catch (Throwable e) {
            // Errors such as OutOfMemoryError are rethrown untouched; only exceptions become
            // notifications.
            if (e instanceof Error error) {
                throw error;
            }
            // An exception without a message falls back to toString, so its class name still
            // shows, e.g. "java.lang.NullPointerException".
            notifyError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    protected void notifyError(@NotNull String content) {
        // Subclasses also call this directly to report failures that raise no exception, such as a
        // non-zero exit code.
        new Notification(NOTIFICATION_GROUP, NodeJsBundle.message("generator.failed.title"), content, NotificationType.ERROR)
            .notify(project);
    }

    @NotNull
    public Project getProject() {
        return project;
    }
}
