// IDE API stand-in.
package com.intellij.openapi.vfs;

import com.intellij.ide.SaveAndSyncHandler;
import java.io.IOException;
import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
    public static VirtualFile findFile(Path file, boolean refreshIfNeeded) {
        // refreshIfNeeded is ignored; the path is simply looked up on disk.
        return LocalFileSystem.getInstance().findFileByNioFile(file);
    }

    public static String loadText(VirtualFile file) throws IOException { return VfsUtilCore.loadText(file); }

    /** Nothing to reload (the VFS is live): the external change is only counted. */
    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
        SaveAndSyncHandler.getInstance().getExternalChangesTracker().incModificationCount();
    }
}
