// IDE API stand-in.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManagerImpl;

public final class Project extends ComponentManagerImpl {
    private final String basePath;

    Project(String basePath) {
        this.basePath = basePath;
    }

    /** System-independent; null for the default project. */
    public String getBasePath() { return basePath; }

    public boolean isDefault() { return basePath == null; }
}
