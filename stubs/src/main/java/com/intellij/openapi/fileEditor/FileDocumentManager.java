// IDE API stand-in.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;

/** No editors, so nothing unsaved. */
public class FileDocumentManager {
    public static FileDocumentManager getInstance() {
        return ApplicationManager.getApplication().getService(FileDocumentManager.class);
    }

    public void saveAllDocuments() { }
}
