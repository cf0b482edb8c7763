/*
 * Finds npx and npm executables on the local machine. detectAllLocalNodePackages starts from the
 * npx matches on PATH and then appends candidates from nvm, Homebrew, nodist, n and asdf layouts.
 * Most of these layouts are walked by addNodePackagesFromVersionsDir, which keeps only entries
 * named like a version that hold an executable npx file. A prefix guessed from a bare package path
 * is tried only if the list is still empty. findNodePackageByName instead does a single PATH
 * lookup chosen by a substring of the name. The list is not deduplicated, so the same file found
 * by two sources appears twice.
 */
package com.obriro.react.node;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.utils.NodeUtil;
import com.obriro.react.ReactConst;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodePackageUtil {
    private static final Logger LOG = Logger.getInstance(NodePackageUtil.class);

    @NonNls
    public static final String NPX = "npx";

    public static final String WIN_EXE_EXT = ".exe";

    /**
     * "npx.exe" on Windows and "npx" elsewhere. It is used both for PATH lookups and as the file
     * name looked for inside each version directory.
     */
    public static final String NPX_PACKAGE_BASE_NAME =
            SystemInfo.isWindows ? NPX + WIN_EXE_EXT : NPX;

    /**
     * On Windows, rejects any path containing "Microsoft HPC Pack". On Unix, rejects exactly
     * "/usr/sbin/npx". Every other file passes.
     */
    private static final FileFilter NPX_FILTER = file -> {
        if (SystemInfo.isWindows && file.getAbsolutePath().contains("Microsoft HPC Pack")) {
            return false;
        }

        return !SystemInfo.isUnix || !("/usr/sbin/" + NPX).equals(file.getAbsolutePath());
    };

    public static final String NPM = "npm";

    public static final String NPM_PACKAGE_BASE_NAME =
            SystemInfo.isWindows ? NPM + WIN_EXE_EXT : NPM;

    /**
     * Same rules as NPX_FILTER but for npm. It is used only by findNodePackageByName.
     */
    private static final FileFilter NPM_FILTER = file -> {
        if (SystemInfo.isWindows && file.getAbsolutePath().contains("Microsoft HPC Pack")) {
            return false;
        }

        return !SystemInfo.isUnix || !("/usr/sbin/" + NPM).equals(file.getAbsolutePath());
    };

    private NodePackageUtil() {
        // Throws even when the constructor is reached by reflection, so no instance can exist.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Gives "<nvm dir>/versions/node" only when the nvm dir is known and absolute and that
     * subdirectory exists. Otherwise it gives null.
     */
    @Nullable
    public static File findNvmVersionsNodeDir() {
        String nvmDirPath = getNvmDirPath();

        if (nvmDirPath == null) {
            return null;
        }

        File nvmDir = new File(nvmDirPath);

        // A relative NVM_DIR is rejected, so the result never depends on the process working
        // directory.
        if (!nvmDir.isAbsolute()) {
            return null;
        }

        File versionsNodeDir = nvmDir.toPath().resolve("versions").resolve("node").toFile();

        if (versionsNodeDir.isDirectory()) {
            return versionsNodeDir;
        }

        return null;
    }

    @Nullable
    private static String getNvmDirPath() {
        String nvmDir = EnvironmentUtil.getValue("NVM_DIR");
        // Only on Unix does an unset or empty NVM_DIR fall back to "<home>/.nvm". Elsewhere it
        // stays empty, and nullize turns "" into null.
        if (SystemInfo.isUnix && StringUtil.isEmpty(nvmDir)) {
            nvmDir = SystemProperties.getUserHome() + "/.nvm";
        }
        return StringUtil.nullize(nvmDir);
    }

    /**
     * @return a list of NPX packages installed on this machine including those installed via nvm/n/homebrew/and others.
     * If none was detected, attempts to add the NPX package based on a guessed config prefix.
     */
    @NotNull
    public static List<File> detectAllLocalNodePackages() {
        // The PATH result is copied into a mutable list because each helper below appends to it in
        // place.
        List<File> files = new ArrayList<>(PathEnvironmentVariableUtil.findAllExeFilesInPath(NPX_PACKAGE_BASE_NAME,
                NPX_FILTER));

        addNodePackagesFromNvm(files);
        addNodePackagesFromHomeBrew(files);
        addNodePackagesFromNodist(files);
        addNodePackagesFromN(files);
        addNodePackagesFromAsdf(files);

        // The guessed-prefix fallback runs only when PATH and every version-manager source
        // together found nothing.
        if (CollectionUtils.isEmpty(files)) {
            addNodePackage(files);
        }

        return files;
    }

    @Nullable
    public static File findNodePackageByName(@NotNull String packageName) {
        File packageFile;

        // The name is matched by substring, with npx checked first. For example, "npx" and
        // "npx-npm" take the npx lookup, "my-npm-tool" takes the npm lookup, and "yarn" gives
        // null.
        if (packageName.contains(NPX)) {
            packageFile = PathEnvironmentVariableUtil.findInPath(NPX_PACKAGE_BASE_NAME, NPX_FILTER);
        } else if (packageName.contains(NPM)) {
            packageFile = PathEnvironmentVariableUtil.findInPath(NPM_PACKAGE_BASE_NAME, NPM_FILTER);
        } else {
            packageFile = null;
        }

        return packageFile;
    }

    private static void addNodePackagesFromNvm(@NotNull List<? super File> files) {
        File nvmVersionsNodeDir = findNvmVersionsNodeDir();
        if (nvmVersionsNodeDir != null) {
            addNodePackagesFromVersionsDir(files, nvmVersionsNodeDir, true);
        }
    }

    /**
     * Expects a dir like "node/v7.6.0/bin/npx".
     */
    private static void addNodePackagesFromHomeBrew(@NotNull List<? super File> files) {
        // A fixed absolute path. When it is not a directory, the helper adds nothing.
        addNodePackagesFromVersionsDir(files, new File("/usr/local/Cellar/node"), true);
    }

    private static void addNodePackagesFromVersionsDir(@NotNull List<? super File> files, @NotNull File versionsDir,
                                                       boolean binSubDir) {
        // Accepts only entries whose name parses as a version after one leading "v" is stripped.
        // For example, "v18.16.0" is accepted and "current" is rejected.
        addNodePackagesFromVersionsDir(files, versionsDir, binSubDir, f -> parseSemVer(f.getName()) != null);
    }

    private static void addNodePackagesFromVersionsDir(final @NotNull List<? super File> list,
                                                       final @NotNull File versionsDir,
                                                       final boolean binSubDir, final Function<? super File, Boolean> accept) {
        File[] versions;

        // listFiles is called only after isDirectory succeeds, and can still return null on an I/O
        // error, which is treated as an empty directory.
        if (versionsDir.isDirectory() && (versions = versionsDir.listFiles()) != null) {
            for (final File version : versions) {
                if (accept.apply(version)) {
                    final File executable =
                            new File(version, binSubDir ? "bin" + File.separator + NPX_PACKAGE_BASE_NAME : NPX_PACKAGE_BASE_NAME);

                    // Directories and non-executable files are skipped, so only runnable files
                    // reach the list.
                    if (executable.isFile() && executable.canExecute()) {
                        list.add(executable);
                    }
                }
            }
        }
    }


    private static void addNodePackagesFromNodist(@NotNull List<? super File> files) {
        // nodist is consulted only on Windows, and only when NODIST_PREFIX names an existing
        // absolute directory. Both the "v" and "v-x64" trees are scanned, without a bin level.
        if (SystemInfo.isWindows) {
            String nodistPrefix = EnvironmentUtil.getValue("NODIST_PREFIX");
            if (StringUtil.isEmpty(nodistPrefix)) {
                return;
            }
            File nodistDir = new File(nodistPrefix);
            if (!nodistDir.isAbsolute() || !nodistDir.isDirectory()) {
                return;
            }
            addNodePackagesFromVersionsDir(files, new File(nodistDir, "v"), false);
            addNodePackagesFromVersionsDir(files, new File(nodistDir, "v-x64"), false);
        }
    }

    @Nullable
    public static SemVer parseSemVer(@NotNull String fileName) {
        // Only one leading "v" is removed, so "v7.6.0" parses as 7.6.0. Text that is not a version
        // gives null.
        return SemVer.parseFromText(StringUtil.trimStart(fileName, "v"));
    }

    private static void addNodePackagesFromN(@NotNull List<? super File> files) {
        String nPrefix = EnvironmentUtil.getValue("N_PREFIX");
        // An unset N_PREFIX falls back to "<home>/n" on Unix and ends the search elsewhere.
        if (StringUtil.isEmpty(nPrefix)) {
            if (!SystemInfo.isUnix) {
                return;
            }

            nPrefix = SystemProperties.getUserHome() + "/n";
        }

        File nPrefixDir = new File(nPrefix);
        if (nPrefixDir.isAbsolute() && nPrefixDir.isDirectory()) {
            // The prefix's own bin/npx is checked first. Then both the n/versions/node and
            // n/versions/io trees are scanned with a bin level.
            File node = new File(nPrefixDir, "bin" + File.separator + NPX_PACKAGE_BASE_NAME);
            if (node.isFile() && node.canExecute()) {
                files.add(node);
            }
            addNodePackagesFromVersionsDir(files, new File(nPrefixDir, "n/versions/node"), true);
            addNodePackagesFromVersionsDir(files, new File(nPrefixDir, "n/versions/io"), true);
        }
    }

    private static void addNodePackagesFromAsdf(@NotNull List<? super File> files) {
        String asdfData = NodeUtil.getAsdfDirSystemIndependentPath();
        // An empty path from NodeUtil means no asdf directory, and the step is skipped.
        File asdfDir = StringUtil.isNotEmpty(asdfData) ? new File(asdfData) : null;

        if (asdfDir != null && asdfDir.isAbsolute() && asdfDir.isDirectory()) {
            // The shim under shims/ is added on its own, then every version under installs/nodejs
            // with a bin level.
            File node = new File(asdfDir, "shims" + File.separator + NPX_PACKAGE_BASE_NAME);
            if (node.isFile() && node.canExecute()) {
                files.add(node);
            }
            addNodePackagesFromVersionsDir(files, new File(asdfDir, "installs/nodejs"), true);
        }
    }

    private static void addNodePackage(@NotNull List<? super File> files) {
        NodePackage interpreter = new NodePackage(NPX_PACKAGE_BASE_NAME);
        // If the package path has no parent directory, guessConfigPrefix returns null and nothing
        // is added.
        String prefix = guessConfigPrefix(interpreter);
        if (StringUtil.isNotEmpty(prefix)) {
            Path interpreterPath = Paths.get(prefix).resolve("bin").resolve(interpreter.getSystemDependentPath());
            // Unlike the other sources, only existence is checked here, not whether the file is a
            // regular executable.
            if (Files.exists(interpreterPath)) {
                files.add(interpreterPath.toFile());
            }
        }
    }

    /**
     * Tries to guess an actual npx config prefix, using the following algorithm:
     * <ul>
     *   <li>On Unix, go one level up from the "bin" dir and return it. Prefix for "/usr/local/bin/npx" is "/usr/local";</li>
     *   <li>On Windows, first see {@link #isEmptyNpmRc} and:
     *   <ul>
     *    <li>if it is false, use "%APPDATA%\npx" when that directory exists;</li>
     *    <li>otherwise return the "bin" dir itself.</li>
     *   </ul></li>
     * </ul>
     */
    @Nullable
    private static String guessConfigPrefix(NodePackage interpreter) {
        File interpreterFile = new File(interpreter.getSystemDependentPath());
        File binDirOrNull = interpreterFile.getParentFile();
        if (binDirOrNull == null) {
            return null;
        }
        // The APPDATA branch runs on Windows only when npmrc is not an empty file. A missing npmrc
        // also counts as not empty, because isEmptyNpmRc requires the file to exist.
        if (SystemInfo.isWindows && !isEmptyNpmRc(binDirOrNull)) {
            String path = StringUtil.notNullize(EnvironmentUtil.getValue("APPDATA")).trim();
            if (!path.isEmpty()) {
                File appData = new File(path, NPX);
                if (appData.isAbsolute() && appData.isDirectory()) {
                    return appData.getAbsolutePath();
                }
            }
        }
        if (SystemInfo.isWindows) {
            return binDirOrNull.getAbsolutePath();
        } else {
            //noinspection ConstantConditions
            File parentOrNull = binDirOrNull.getParentFile();
            // On Unix the prefix is the parent of the bin directory, or the bin directory itself
            // when it has no parent. For example, "/usr/local/bin/npx" gives "/usr/local".
            String result = Objects.requireNonNullElse(parentOrNull, binDirOrNull).getAbsolutePath();

            LOG.info("Guessed config prefix for " + interpreter.getSystemDependentPath() + ": " + result);

            return result;
        }
    }

    private static boolean isEmptyNpmRc(@NotNull File binDir) {
        // Returns true only if "<binDir>/<NODE_MODULES>/npm/npmrc" exists as a file of length
        // zero.
        File npmPrefix = new File(binDir, ReactConst.NODE_MODULES + File.separator + NPM + File.separator + "npmrc");
        return npmPrefix.isFile() && npmPrefix.length() == 0;
    }
}
