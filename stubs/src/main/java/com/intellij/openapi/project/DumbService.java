// IDE API stand-in.
package com.intellij.openapi.project;

/** No indexing, so always smart. */
public class DumbService {
    public static DumbService getInstance(Project project) { return project.getService(DumbService.class); }

    public void runWhenSmart(Runnable runnable) { runnable.run(); }
}
