// IDE API stand-in.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** Projects are open once ProjectManager returns them, so this runs at once. */
public class StartupManager {
    public static StartupManager getInstance(Project project) { return project.getService(StartupManager.class); }

    public void runAfterOpened(Runnable runnable) { runnable.run(); }
}
