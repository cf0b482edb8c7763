/*
 * Links one tsc diagnostic per line in either of the two output styles. Both put path, line and
 * column in groups 1 to 3, so one link call serves both patterns.
 */
package com.obriro.nodejs.npm.filter;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links TypeScript compiler diagnostics: {@code src/App.tsx(10,5): error TS2322: ...} and
 * {@code src/App.tsx:10:5 - error TS2322: ...}.
 */
public class TypeScriptErrorConsoleFilter extends FileLinkFilter {
    /**
     * The [cm]?tsx? suffix accepts .ts, .tsx, .mts and .cts; "src/App.tsx(10,5): error TS2322"
     * gives "src/App.tsx", "10", "5".
     */
    private static final Pattern PAREN = Pattern.compile("^\\s*(.+?\\.[cm]?tsx?)\\((\\d+),(\\d+)\\): error TS\\d+");
    private static final Pattern COLON = Pattern.compile("^\\s*(.+?\\.[cm]?tsx?):(\\d+):(\\d+) - error TS\\d+");

    public TypeScriptErrorConsoleFilter(@NotNull Project project, @Nullable File baseDir) {
        super(project, baseDir);
    }

    @Override
    @Nullable
    public Result applyFilter(@NotNull String line, int entireLength) {
        // The first pattern that matches decides: its link result is returned even when null, and
        // the second pattern is not tried.
        for (Pattern pattern : new Pattern[]{PAREN, COLON}) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                return link(line, entireLength, m, 1, 2, 3);
            }
        }
        return null;
    }
}
