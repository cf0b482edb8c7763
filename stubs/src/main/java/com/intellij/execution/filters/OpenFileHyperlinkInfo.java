// IDE API stand-in.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

// line and column are 0-based.
public class OpenFileHyperlinkInfo implements HyperlinkInfo {
    private final VirtualFile file;
    private final int line;
    private final int column;

    /**
     * The project is not kept and nothing opens here, unlike the IDE's link, which opens the file
     * at that line and column when clicked.
     */
    public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line, int column) {
        this.file = file;
        this.line = line;
        this.column = column;
    }

    public VirtualFile getVirtualFile() { return file; }
    public int getLine() { return line; }
    public int getColumn() { return column; }
}
