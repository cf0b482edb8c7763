// IDE API stand-in.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleRootManager {
    private final List<ContentEntry> contentEntries = new CopyOnWriteArrayList<>();

    public static ModuleRootManager getInstance(Module module) { return module.getService(ModuleRootManager.class); }

    public ContentEntry[] getContentEntries() { return contentEntries.toArray(new ContentEntry[0]); }

    /**
     * Entries go straight into the module here, while the platform adds them only through a
     * modifiable root model that is then committed.
     */
    public ContentEntry addContentEntry(String url) {
        ContentEntry entry = new ContentEntry(url);
        contentEntries.add(entry);
        return entry;
    }

    public VirtualFile[] getContentRoots() {
        return contentEntries.stream().map(ContentEntry::getFile).filter(Objects::nonNull).toArray(VirtualFile[]::new);
    }
}
