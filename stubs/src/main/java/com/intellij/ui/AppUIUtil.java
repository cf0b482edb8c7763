// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public final class AppUIUtil {
    public static void invokeLaterIfProjectAlive(Project project, Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(() -> {
            if (!project.isDisposed()) runnable.run();
        });
    }
}
