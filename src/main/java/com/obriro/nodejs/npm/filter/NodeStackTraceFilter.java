/*
 * Links one Node.js stack frame per line by matching the whole line against FRAME and passing
 * path, line and column to link.
 */
package com.obriro.nodejs.npm.filter;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links the locations of Node.js stack-trace lines: {@code at fn (/file.js:12:5)} and {@code at /file.js:12:5}.
 */
public class NodeStackTraceFilter extends FileLinkFilter {
    /**
     * Package-visible so NodeConsoleAdditionalFilter can skip these lines. "    at foo
     * (/app/index.js:3:7)" gives "/app/index.js", "3", "7"; a frame without a column does not
     * match.
     */
    static final Pattern FRAME = Pattern.compile("^\\s*at (?:.*? \\()?(.+?):(\\d+):(\\d+)\\)?\\s*$");

    public NodeStackTraceFilter(@NotNull Project project, @Nullable File baseDir) {
        super(project, baseDir);
    }

    @Override
    @Nullable
    public Result applyFilter(@NotNull String line, int entireLength) {
        Matcher m = FRAME.matcher(line);
        return m.find() ? link(line, entireLength, m, 1, 2, 3) : null;
    }
}
