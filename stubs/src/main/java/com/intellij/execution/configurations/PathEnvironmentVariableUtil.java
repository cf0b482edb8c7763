// IDE API stand-in.
package com.intellij.execution.configurations;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public final class PathEnvironmentVariableUtil {
    private PathEnvironmentVariableUtil() {}

    public static File findInPath(String fileBaseName, FileFilter filter) {
        List<File> files = findAllExeFilesInPath(fileBaseName, filter);
        return files.isEmpty() ? null : files.get(0);
    }

    // Executable files named fileBaseName in the PATH folders, in PATH order.
    public static List<File> findAllExeFilesInPath(String fileBaseName, FileFilter filter) {
        List<File> result = new ArrayList<>();
        String path = System.getenv("PATH");
        for (String dir : path == null ? new String[0] : path.split(File.pathSeparator)) {
            File file = new File(dir, fileBaseName);
            if (!dir.isEmpty() && file.isFile() && file.canExecute() && (filter == null || filter.accept(file))
                    && !result.contains(file)) {
                result.add(file);
            }
        }
        return result;
    }
}
