// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JFileChooser;

public final class FileChooser {

    /** A modal JFileChooser; headless (or cancelled) gives null. */
    public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project,
                                                   VirtualFile toSelect) {
        if (GraphicsEnvironment.isHeadless()) return null;
        // toSelect only sets the folder the dialog opens in, and a file given here is not
        // preselected, unlike the platform chooser.
        JFileChooser chooser = new JFileChooser(toSelect != null ? toSelect.getPath() : null);
        chooser.setFileSelectionMode(!descriptor.isChooseFolders() ? JFileChooser.FILES_ONLY
                                     : descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES
                                     : JFileChooser.DIRECTORIES_ONLY);
        chooser.setFileHidingEnabled(!descriptor.isShowHiddenFiles());
        chooser.setDialogTitle(descriptor.getTitle());
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
        String path = chooser.getSelectedFile().getAbsolutePath().replace(File.separatorChar, '/');
        return LocalFileSystem.getInstance().findFileByPath(path);
    }
}
