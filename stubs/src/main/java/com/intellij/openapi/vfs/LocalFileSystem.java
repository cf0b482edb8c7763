// IDE API stand-in.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import java.nio.file.*;

public class LocalFileSystem {
    public static LocalFileSystem getInstance() {
        return ApplicationManager.getApplication().getService(LocalFileSystem.class);
    }

    public VirtualFile findFileByPath(String path) {
        try {
            return path.isEmpty() ? null : findFileByNioFile(Path.of(path));
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * New object per call, unlike IntelliJ's one cached VirtualFile per file.
     */
    public VirtualFile findFileByNioFile(Path path) { return Files.exists(path) ? new NewVirtualFile(path) { } : null; }
}
