// IDE API stand-in.
package com.intellij.ide;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.SimpleModificationTracker;

/** Counts VFS refreshes (VfsUtil.markDirtyAndRefresh): the stand-in's external changes. */
public class SaveAndSyncHandler {
    private final SimpleModificationTracker externalChanges = new SimpleModificationTracker();

    public static SaveAndSyncHandler getInstance() {
        return ApplicationManager.getApplication().getService(SaveAndSyncHandler.class);
    }

    public SimpleModificationTracker getExternalChangesTracker() { return externalChanges; }
}
