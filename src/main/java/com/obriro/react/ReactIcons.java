/*
 * Loads the light and dark React SVG icons once, on first use of the class, resolving paths
 * against the resources of ReactIcons.
 */
package com.obriro.react;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ReactIcons {

    @NotNull
    public static final Icon REACT = load("/icons/react.svg");
    @NotNull
    public static final Icon REACT_DARK = load("/icons/react_dark.svg");

    @NotNull
    private static Icon load(@NotNull String path) {
        return IconLoader.getIcon(path, ReactIcons.class);
    }

}
