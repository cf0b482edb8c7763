// IDE API stand-in.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import java.nio.file.Path;

public abstract class NewVirtualFile extends VirtualFile {
    protected NewVirtualFile(Path path) { super(path); }

    /**
     * Skips the platform's refresh, since lookups in this stub already read the disk directly.
     */
    public VirtualFile refreshAndFindChild(String name) { return findChild(name); }
}
