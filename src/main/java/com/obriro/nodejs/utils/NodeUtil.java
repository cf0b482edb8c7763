/*
 * Locates Node.js command-line tools on disk and wraps the first hit as a NodePackage path. One
 * search looks beside a local interpreter's executable and under its global prefix, and the other
 * walks PATH. Both try the same platform-specific name variants from executableNames, in order,
 * and stop at the first existing match. It also resolves the ASDF_DIR folder with forward slashes.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.util.SystemInfo;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeUtil {

    private NodeUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * The executable {@code binaryName} that belongs to the interpreter: next to the node executable, else in
     * the global node_modules/.bin.
     */
    @Nullable
    public static NodePackage findBinaryFilePackage(@NotNull NodeJsInterpreter interpreter, @NotNull String binaryName) {
        // Any interpreter that tryCast does not turn into a local one yields null at once, since
        // only a local one has an executable path and prefix to search.
        NodeJsLocalInterpreter local = NodeJsLocalInterpreter.tryCast(interpreter);
        if (local == null) {
            return null;
        }
        File binDir = new File(local.getInterpreterSystemDependentPath()).getAbsoluteFile().getParentFile();
        String prefix = local.getConfigPrefix();
        // The bin folder is searched before the prefix. The prefix folder is "node_modules/.bin"
        // on Windows and "lib/node_modules/.bin" elsewhere, and a null prefix leaves a null slot
        // that the loop skips. For prefix "/usr/local" on Linux, "npx" is looked up as
        // /usr/local/lib/node_modules/.bin/npx.
        for (File dir : new File[]{binDir, prefix != null ? new File(prefix, SystemInfo.isWindows ? "node_modules/.bin" : "lib/node_modules/.bin") : null}) {
            if (dir == null) {
                continue;
            }
            for (String name : executableNames(binaryName)) {
                File file = new File(dir, name);
                // isFile rules out folders of the same name; unlike the PATH search below,
                // executability is not checked here.
                if (file.isFile()) {
                    return new NodePackage(file.getPath());
                }
            }
        }
        return null;
    }

    @Nullable
    public static NodePackage findLocalBinaryFilePackageInPath(@NotNull String binaryName) {
        for (String name : executableNames(binaryName)) {
            // Only files that pass canExecute match, so a non-executable file earlier on PATH is
            // passed over for a later executable one.
            File file = PathEnvironmentVariableUtil.findInPath(name, File::canExecute);
            if (file != null) {
                return new NodePackage(file.getPath());
            }
        }
        return null;
    }

    /**
     * ASDF_DIR when absolute, else ~/.asdf, with '/' separators.
     */
    public static String getAsdfDirSystemIndependentPath() {
        String asdfDir = System.getenv("ASDF_DIR");
        // A relative ASDF_DIR such as "tools/asdf" is ignored in favour of the home default. The
        // absolute test is OS-independent, so a Windows-style value is accepted on any OS.
        String dir = asdfDir != null && NodePlatformUtils.isAbsolutePlatformIndependent(asdfDir)
                     ? asdfDir : new File(System.getProperty("user.home"), ".asdf").getPath();
        return dir.replace('\\', '/');
    }

    private static List<String> executableNames(@NotNull String binaryName) {
        // On Windows the .cmd wrapper is tried before .exe and the bare name, so "npx" is looked
        // up as npx.cmd, npx.exe, then npx; elsewhere only the bare name is tried.
        return SystemInfo.isWindows ? List.of(binaryName + ".cmd", binaryName + ".exe", binaryName) : List.of(binaryName);
    }
}
