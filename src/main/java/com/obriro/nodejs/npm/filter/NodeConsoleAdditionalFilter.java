/*
 * Catch-all filter for `path:line[:col]` locations in tool output that are not stack frames. It
 * tries each match in turn and returns the first that points at an existing file, giving at most
 * one link per line.
 */
package com.obriro.nodejs.npm.filter;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links other {@code path:line[:col]} mentions in Node.js tool output, such as Metro or bundler errors
 * ({@code ./src/App.js:12:5}); stack-trace lines are left to {@link NodeStackTraceFilter}.
 */
public class NodeConsoleAdditionalFilter extends FileLinkFilter {
    /**
     * Optional drive letter, a run of characters other than whitespace, colon, parentheses and
     * quotes ending in an extension, then :line and an optional :col; "ERROR in ./src/App.js:12:5"
     * gives "./src/App.js", "12", "5".
     */
    private static final Pattern LOCATION = Pattern.compile("((?:[A-Za-z]:)?[^\\s:()'\"]*\\.\\w+):(\\d+)(?::(\\d+))?");

    public NodeConsoleAdditionalFilter(@NotNull Project project, @Nullable File baseDir) {
        super(project, baseDir);
    }

    @Override
    @Nullable
    public Result applyFilter(@NotNull String line, int entireLength) {
        // Lines the stack-trace pattern matches are skipped, so such a line is not linked by both
        // filters.
        if (NodeStackTraceFilter.FRAME.matcher(line).find()) {
            return null;
        }
        Matcher m = LOCATION.matcher(line);
        // A match whose file does not exist is passed over for the next one on the same line.
        while (m.find()) {
            Result result = link(line, entireLength, m, 1, 2, 3);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
