// IDE API stand-in.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManagerImpl;
import com.intellij.openapi.project.Project;

public final class Module extends ComponentManagerImpl {
    private final String name;
    private final Project project;

    Module(String name, Project project) {
        this.name = name;
        this.project = project;
    }

    public String getName() { return name; }

    public Project getProject() { return project; }
}
