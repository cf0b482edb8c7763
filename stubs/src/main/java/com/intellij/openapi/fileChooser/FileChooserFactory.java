// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JTextField;

public class FileChooserFactory {
    public static FileChooserFactory getInstance() {
        return ApplicationManager.getApplication().getService(FileChooserFactory.class);
    }

    /** No completion popup here. */
    public void installFileCompletion(JTextField field, FileChooserDescriptor descriptor,
                                      boolean showHidden, Disposable parent) {
    }
}
