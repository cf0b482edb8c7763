/*
 * Models one node executable by path. It checks that the file can be run, derives the npm prefix
 * and global node_modules folder from the executable's location, and reads `node --version`.
 * Results are shared through a static cache keyed by path and invalidated by the file's timestamp.
 * A cache hit answers on the caller's thread; a miss runs the process on a pooled thread and
 * answers there.
 */
package com.obriro.nodejs.interpreter.local;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.TimestampedSemVer;
import com.obriro.nodejs.utils.LaunchUtils;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.NullableConsumer;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node executable on this machine.
 */
public class NodeJsLocalInterpreter extends NodeJsInterpreter {
    /**
     * Static, so every instance for the same path shares one entry; a concurrent map because
     * entries are written from pooled threads.
     */
    private static final Map<String, TimestampedSemVer> VERSIONS = new ConcurrentHashMap<>();
    private final String path;

    public NodeJsLocalInterpreter(@NotNull String path) {
        // Backslashes become slashes so that equals, hashCode and the cache key agree for either
        // spelling, e.g. "C:\node\node.exe" is stored as "C:/node/node.exe".
        this.path = path.replace('\\', '/');
    }

    @Nullable
    public static NodeJsLocalInterpreter tryCast(@Nullable NodeJsInterpreter interpreter) {
        return interpreter instanceof NodeJsLocalInterpreter ? (NodeJsLocalInterpreter)interpreter : null;
    }

    @NotNull
    public String getInterpreterSystemIndependentPath() {
        return path;
    }

    @NotNull
    public String getInterpreterSystemDependentPath() {
        return path.replace('/', File.separatorChar);
    }

    /**
     * The npm prefix: on Unix the parent of the executable's folder, on Windows %APPDATA%\npm when it
     * exists, else the executable's folder.
     */
    @Nullable
    public String getConfigPrefix() {
        File binDir = new File(getInterpreterSystemDependentPath()).getAbsoluteFile().getParentFile();
        // getParentFile on an absolute path is null only for a filesystem root.
        if (binDir == null) {
            return null;
        }
        if (SystemInfo.isWindows) {
            String appData = System.getenv("APPDATA");
            File npm = appData != null ? new File(appData, "npm") : null;
            // %APPDATA%\npm is used only if it exists as a folder; an unset APPDATA or a missing
            // folder falls back to the executable's folder.
            return npm != null && npm.isDirectory() ? npm.getPath() : binDir.getPath();
        }
        // Example: /usr/local/bin/node gives binDir /usr/local/bin and prefix /usr/local.
        File prefix = binDir.getParentFile();
        // An executable directly under the root, such as /node, has binDir "/" with no parent, so
        // "/" itself is the prefix.
        return (prefix != null ? prefix : binDir).getPath();
    }

    @Nullable
    public VirtualFile getGlobalNodeModulesVirtualDir() {
        String prefix = getConfigPrefix();
        if (prefix == null) {
            return null;
        }
        // Example: prefix /usr/local gives /usr/local/lib/node_modules; on Windows the folder sits
        // directly under the prefix.
        File dir = SystemInfo.isWindows ? new File(prefix, "node_modules") : new File(prefix, "lib/node_modules");
        // Slash-separated because that is the form the local file system lookup takes; a folder
        // that does not exist yields null.
        return LocalFileSystem.getInstance().findFileByPath(dir.getPath().replace('\\', '/'));
    }

    @Override
    @Nullable
    public String validate() {
        File file = new File(getInterpreterSystemDependentPath());
        // Tested before the file checks so that an empty path reports the empty message rather
        // than "not found" for "".
        if (path.isBlank()) {
            return NodeJsBundle.message("node.interpreter.validation.empty");
        }
        if (!file.isFile()) {
            return NodeJsBundle.message("node.interpreter.validation.not.found", getInterpreterSystemDependentPath());
        }
        if (!file.canExecute()) {
            return NodeJsBundle.message("node.interpreter.validation.not.executable", getInterpreterSystemDependentPath());
        }
        return null;
    }

    /**
     * `node --version` without the leading "v", cached per executable until its timestamp changes.
     */
    @Override
    public void provideCachedVersionOrFetch(@NotNull NullableConsumer<? super SemVer> callback) {
        // File.lastModified is 0 for a missing file, so a failed probe of a missing executable is
        // cached under 0 and reused until the file appears.
        long modified = new File(getInterpreterSystemDependentPath()).lastModified();
        TimestampedSemVer cached = VERSIONS.get(path);
        // Hit: the callback runs synchronously on this thread, possibly with a cached null.
        // Callers must handle both this and the later pooled-thread call.
        if (cached != null && cached.lastModified() == modified) {
            callback.consume(cached.semVer());
            return;
        }
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            SemVer version = fetchVersion();
            // The timestamp read before the probe is stored even when the version is null, so a
            // failed probe is not repeated until the file changes; two simultaneous misses both
            // probe, and the later put wins.
            VERSIONS.put(path, new TimestampedSemVer(version, modified, false, 0));
            callback.consume(version);
        });
    }

    @Nullable
    private SemVer fetchVersion() {
        GeneralCommandLine commandLine = new GeneralCommandLine();
        commandLine.setExePath(getInterpreterSystemDependentPath());
        commandLine.addParameter("--version");
        // Runs from the directory NodePlatformUtils.getWorkingDirectory returns, with output
        // decoded as UTF-8.
        commandLine.setWorkDirectory(NodePlatformUtils.getWorkingDirectory());
        commandLine.withCharset(StandardCharsets.UTF_8);
        try {
            ProcessOutput output = LaunchUtils.execute(commandLine, 5000);
            String text = output.getStdout().trim();
            // Example: stdout "v18.17.0\n" is trimmed to "v18.17.0", stripped to "18.17.0" and
            // parsed; a non-zero exit code gives null without parsing.
            return output.getExitCode() == 0 ? SemVer.parseFromText(text.startsWith("v") ? text.substring(1) : text) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares the slash-normalised path, matching the cache key.
        return o instanceof NodeJsLocalInterpreter && path.equals(((NodeJsLocalInterpreter)o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
