/*
 * Stateless checks on path strings, folder names and virtual files used around Node.js tooling.
 * Each method answers from its argument alone, apart from the fixed extension set and the
 * home-folder system property.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodePlatformUtils {
    /**
     * Compared with the lower-cased text after the last dot, so "A.JSON" is loadable while
     * "Makefile" and "x.ts" are not.
     */
    private static final Set<String> LOADABLE_EXTENSIONS = Set.of("js", "mjs", "cjs", "json", "node");

    private NodePlatformUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * A neutral existing folder for tool probes: the user's home.
     */
    @NotNull
    public static String getWorkingDirectory() {
        return System.getProperty("user.home");
    }

    /**
     * Accepts Unix roots ("/usr"), UNC paths (\\host\share) and drive paths with either separator
     * ("C:/x", "c:\x") whatever the running OS. "C:" alone or "C:x" fails the length or separator
     * test, and "./a" fails every branch.
     */
    public static boolean isAbsolutePlatformIndependent(@NotNull String path) {
        return path.startsWith("/") || path.startsWith("\\\\")
               || path.length() >= 3 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':'
                  && (path.charAt(2) == '\\' || path.charAt(2) == '/');
    }

    /**
     * True for the IntelliJ platform's own source tree, where package.json tracking is switched off.
     */
    public static boolean isIdeaProject(@NotNull Project project) {
        String basePath = project.getBasePath();
        return basePath != null && new File(basePath, "intellij.idea.community.main.iml").isFile();
    }

    public static boolean isScopeDirName(@NotNull CharSequence name) {
        return name.length() > 0 && name.charAt(0) == '@';
    }

    public static boolean canLoad(@NotNull VirtualFile file) {
        // Any folder passes; the extension test below applies only to files.
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        // A name with no dot, such as "README", gives -1 and fails. ".json" yields "json" and
        // passes, and a trailing dot yields an empty extension and fails.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && LOADABLE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * Every interpreter of this layer is local and serves any local path, so there is never a message.
     */
    @Nullable
    public static String validateInterpreterIsSuitableForProjectPath(@NotNull NodeJsInterpreter interpreter, @NotNull String projectPath) {
        return null;
    }
}
