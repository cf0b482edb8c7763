// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
    public static FileChooserDescriptor createSingleFolderDescriptor() {
        return new FileChooserDescriptor(false, true);
    }

    public static FileChooserDescriptor createSingleFileNoJarsDescriptor() {
        return new FileChooserDescriptor(true, false);
    }
}
