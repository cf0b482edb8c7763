// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private boolean showHiddenFiles;
    private String title;

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
    }

    public FileChooserDescriptor withShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
        return this;
    }

    public FileChooserDescriptor withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The description is dropped here, while the platform descriptor keeps it and shows it in the
     * dialog.
     */
    public FileChooserDescriptor withDescription(String description) {
        return this;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public String getTitle() {
        return title;
    }
}
