/*
 * Small helpers for settings UI: an all-zero Insets factory and a builder for an interpreter field
 * preset from the project's interpreter manager.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.intellij.openapi.project.Project;

import java.awt.Insets;

import org.jetbrains.annotations.NotNull;

public final class UiUtils {

    private UiUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    @NotNull
    public static Insets emptyInsets() {
        // A new instance on every call, so a caller may change it without affecting anyone else.
        return new Insets(0, 0, 0, 0);
    }

    /**
     * A new interpreter field set to the project's interpreter.
     */
    @NotNull
    public static NodeJsInterpreterField createAndInitInterpreterField(@NotNull Project project) {
        NodeJsInterpreterField field = new NodeJsInterpreterField(project);
        // The field starts on whatever reference the project's interpreter manager returns from
        // initInterpreterRef.
        field.setInterpreterRef(NodeJsInterpreterManager.getInstance(project).initInterpreterRef());
        return field;
    }
}
