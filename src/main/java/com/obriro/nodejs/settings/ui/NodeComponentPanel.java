/*
 * ComponentWithBrowseButton whose button starts with no action, so clicking it does nothing until
 * a listener is attached.
 */
package com.obriro.nodejs.settings.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A component with a browse button; addBrowseFolderListener makes the button pick a file or folder for it.
 */
public class NodeComponentPanel<T extends JComponent> extends ComponentWithBrowseButton<T> {

    public NodeComponentPanel(@NotNull T childComponent) {
        super(childComponent, (ActionListener)null);
    }
}
