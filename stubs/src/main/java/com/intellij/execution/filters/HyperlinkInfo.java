// IDE API stand-in.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

public interface HyperlinkInfo {
    default void navigate(Project project) {}
}
