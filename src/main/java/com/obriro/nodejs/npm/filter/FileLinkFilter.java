/*
 * Shared base of the console filters. A subclass finds a location with its own pattern and passes
 * the matcher with its group numbers to link. link resolves the path, against baseDir when
 * relative, and links only files that exist. It converts the 1-based numbers to the 0-based ones
 * the hyperlink takes and maps the match's offsets from the line into the whole console text.
 */
package com.obriro.nodejs.npm.filter;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a file reference found in a console line into a link to that file, line and column. Relative
 * paths resolve against the base folder; without one only absolute paths are linked.
 */
abstract class FileLinkFilter implements Filter {
    private final Project project;
    private final File baseDir;

    FileLinkFilter(@NotNull Project project, @Nullable File baseDir) {
        this.project = project;
        this.baseDir = baseDir;
    }

    /**
     * A link over the matcher's group {@code pathGroup}, to the 1-based line and optional column in the
     * given groups.
     */
    @Nullable
    Result link(@NotNull String line, int entireLength, @NotNull Matcher m, int pathGroup, int lineGroup, int columnGroup) {
        String path = m.group(pathGroup);
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            if (baseDir == null) {
                return null;
            }
            // Relative paths resolve only against baseDir, e.g. "src/a.js" with baseDir /proj
            // gives /proj/src/a.js.
            file = new File(baseDir, path);
        }
        // Folders and missing files give null, so the subclass can try another match or leave the
        // line unlinked.
        VirtualFile virtualFile = file.isFile()
                                  ? LocalFileSystem.getInstance().findFileByPath(file.getAbsolutePath().replace('\\', '/'))
                                  : null;
        if (virtualFile == null) {
            return null;
        }
        // Console numbers are 1-based: "12" becomes 11, and a "0" becomes -1, which Math.max later
        // clamps to 0.
        int lineNumber = Integer.parseInt(m.group(lineGroup)) - 1;
        String column = m.group(columnGroup);
        int columnNumber = column != null ? Integer.parseInt(column) - 1 : 0;
        // entireLength is where this line ends in the whole console text, so its start is that
        // minus its length: 500 and a 40-character line give 460, and a path group at 10 starts
        // the link at 470.
        int lineStart = entireLength - line.length();
        // The link runs from the path's start to the end of the column when one was matched,
        // otherwise to the end of the line number.
        return new Result(lineStart + m.start(pathGroup), lineStart + m.end(columnGroup >= 0 && column != null ? columnGroup : lineGroup),
                          new OpenFileHyperlinkInfo(project, virtualFile, Math.max(lineNumber, 0), Math.max(columnNumber, 0)));
    }
}
