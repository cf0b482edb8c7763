// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** The child component with a browse button at its right. */
public class ComponentWithBrowseButton<T extends JComponent> extends JPanel {
    private final T component;
    /**
     * A plain JButton labelled with an ellipsis, where the IDE uses a fixed-size button with a
     * browse icon.
     */
    private final JButton button = new JButton("\u2026");

    public ComponentWithBrowseButton(T component, ActionListener browseActionListener) {
        super(new BorderLayout(2, 0));
        this.component = component;
        add(component, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        if (browseActionListener != null) button.addActionListener(browseActionListener);
    }

    public final T getChildComponent() {
        return component;
    }

    public void addActionListener(ActionListener listener) {
        button.addActionListener(listener);
    }

    /** The button opens a chooser at the accessor's current text and writes the chosen path back. */
    public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor,
                                        TextComponentAccessor<? super T> accessor) {
        addActionListener(e -> {
            String current = accessor.getText(component);
            VirtualFile toSelect = current == null || current.isBlank()
                                   ? null : LocalFileSystem.getInstance().findFileByPath(current.trim());
            VirtualFile chosen = FileChooser.chooseFile(descriptor, project, toSelect);
            if (chosen != null) accessor.setText(component, new File(chosen.getPath()).getPath());
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        component.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
