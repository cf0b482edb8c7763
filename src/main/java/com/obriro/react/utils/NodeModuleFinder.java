/*
 * Locates Node.js package directories: the node_modules folder tied to a package directory, a
 * package.json or a project content root, and globally installed copies of a named package. Global
 * lookup gathers results in a fixed order: a pnpm-global layout under the interpreter's config
 * prefix, then the interpreter's global node_modules virtual directory, then a yarn global folder
 * under the user home. Every hit is appended to one list of files. Virtual file system lookups run
 * inside read actions. A missing module can be retried with a refresh, done inline off the
 * dispatch thread or deferred to a pooled thread when called on it.
 */
package com.obriro.react.utils;

import com.obriro.nodejs.boilerplate.module.CompletionModuleInfo;
import com.obriro.nodejs.boilerplate.module.ModuleType;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.obriro.react.ReactConst;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeModuleFinder {
    /**
     * Captures the directory name between pnpm-global and node_modules in a slash-separated path,
     * e.g. ".../pnpm-global/5/node_modules/pnpm/bin" yields "5".
     */
    private static final Pattern PNPM_NODE_MODULES_PATTERN = Pattern.compile("/pnpm-global/([^/]+)/node_modules/");

    private NodeModuleFinder() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 通过包目录查找包含该包的node_modules目录
     *
     * @param virtualFile 包所在的目录
     * @apiNote 此方法不检查实际目录是否存在
     */
    @Nullable
    public static VirtualFile findNodeModulesByPackageDir(@NotNull VirtualFile virtualFile) {
        final VirtualFile parent = virtualFile.getParent();

        if (parent == null) {
            return null;
        }

        final CharSequence parentDirName = parent.getNameSequence();

        // When the given file is itself named node_modules, the directory that contains it is
        // returned.
        if (parent.isDirectory() && StringUtil.equals(ReactConst.NODE_MODULES, virtualFile.getNameSequence())) {
            return parent;
        } else if (NodePlatformUtils.isScopeDirName(parentDirName)) {
            return parent.getParent();
        }

        // For a plain package such as node_modules/react the parent is returned as the
        // node_modules directory, without checking its name.
        return parent;
    }

    /**
     * 通过 package.json 查找同级的 node_modules 目录
     *
     * @param virtualFile package.json文件；传入目录时返回null
     */
    @Nullable
    public static VirtualFile findNodeModulesByPackageJson(@NotNull VirtualFile virtualFile) {
        // A directory input gives a null package directory, which findChildNodeModulesDir turns
        // into null.
        final VirtualFile packageDir = virtualFile.isDirectory() ? null : virtualFile.getParent();

        return findChildNodeModulesDir(packageDir);
    }

    public static void findModulesByNameInContentRoots(@NotNull List<? super CompletionModuleInfo> modules, @NotNull String moduleName, @NotNull Project project) {
        ReadAction.run(() -> {
            // Only a direct node_modules child of each content root is searched. Matches are
            // appended in content-root order without removing duplicates.
            for (VirtualFile contentRoot : ProjectRootManager.getInstance(project).getContentRoots()) {
                final VirtualFile nodeModulesDir = findChildNodeModulesDir(contentRoot);

                if (nodeModulesDir != null) {
                    // Uses the non-refreshing overload, so only files already known to the virtual
                    // file system are found.
                    findModuleWithNameInDirectory(modules, nodeModulesDir, ModuleType.NODE_MODULES_DIR, moduleName);
                }
            }
        });
    }

    @NotNull
    public static List<File> findGloballyInstalledPackages(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        if (nodeJsInterpreter == null) {
            return Collections.emptyList();
        }
        final List<File> result = new ArrayList<>();

        // The pnpm and yarn steps add nothing unless packageName contains that tool's name,
        // ignoring case, so most packages come only from the interpreter's global folder.
        addPnpGlobalFile(packageName, nodeJsInterpreter, result);
        addGlobalModuleInfos(packageName, nodeJsInterpreter, result);
        addYarnGlobalFile(packageName, result);
        return result;
    }

    @Nullable
    public static VirtualFile findChildNodeModulesDir(@Nullable VirtualFile modulesFile) {
        return ReadAction.compute(() -> {
            // Both the directory and its child are checked with isValid, so stale virtual files
            // are not returned. A null or non-directory input yields null.
            if (modulesFile != null && modulesFile.isDirectory() && modulesFile.isValid()) {
                final VirtualFile childFile = modulesFile.findChild(ReactConst.NODE_MODULES);

                if (childFile != null && childFile.isDirectory() && childFile.isValid()) {
                    return childFile;
                }
            }
            return null;
        });
    }

    /**
     * 指定包名从指定目录中查找包
     */
    @Nullable
    public static CompletionModuleInfo findModuleWithNameInDirectory(@NotNull VirtualFile dir, @NotNull ModuleType moduleType, @NotNull String packageName, boolean withRefresh) {
        // packageName may contain slashes such as "@scope/name"; it is resolved as a relative path
        // below dir.
        VirtualFile moduleFile = ReadAction.compute(() -> dir.findFileByRelativePath(packageName));

        // In this overload a refresh is only attempted off the dispatch thread, and only when the
        // plain lookup failed.
        if (withRefresh && moduleFile == null && dir instanceof NewVirtualFile newVirtualDir && !ApplicationManager.getApplication().isDispatchThread()) {
            moduleFile = refreshAndFindRelative(newVirtualDir, packageName);
        }

        // A directory keeps its full name and a file drops its extension, e.g. "index.js" gives
        // the module name "index".
        if (moduleFile != null && NodePlatformUtils.canLoad(moduleFile)) {
            String moduleName = moduleFile.isDirectory() ? moduleFile.getName() : moduleFile.getNameWithoutExtension();

            return new CompletionModuleInfo(moduleName, moduleFile, moduleType);
        }
        return null;
    }

    public static List<CompletionModuleInfo> findGloballyInstalledModules(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        List<CompletionModuleInfo> moduleInfos = new ArrayList<>();
        NodeJsLocalInterpreter nodeJsLocalInterpreter = NodeJsLocalInterpreter.tryCast(nodeJsInterpreter);
        // When tryCast gives no local interpreter, no global directory is looked up and the
        // returned list stays empty.
        VirtualFile globalNodeModulesVirtualDir = nodeJsLocalInterpreter != null ? ReadAction.compute(nodeJsLocalInterpreter::getGlobalNodeModulesVirtualDir) : null;

        if (globalNodeModulesVirtualDir != null) {
            // Refresh is requested, so a package missing from the virtual file system may be found
            // after a refresh when this runs off the dispatch thread. The list holds at most one
            // entry.
            CompletionModuleInfo moduleInfo = ReadAction.compute(() -> findModuleWithNameInDirectory(globalNodeModulesVirtualDir, ModuleType.GLOBAL_FOLDER, packageName, true));
            if (moduleInfo != null) {
                moduleInfos.add(moduleInfo);
            }
        }
        return moduleInfos;
    }

    public static void addGlobalModuleInfos(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter, @NotNull List<File> result) {
        List<CompletionModuleInfo> moduleInfos = ReadAction.compute(() -> findGloballyInstalledModules(packageName, nodeJsInterpreter));

        for (CompletionModuleInfo completionModuleInfo : moduleInfos) {
            VirtualFile virtualFile = completionModuleInfo.getVirtualFile();

            // Each module's virtual file is converted to a java.io.File before being appended.
            result.add(VfsUtilCore.virtualToIoFile(virtualFile));
        }
    }

    public static void addPnpGlobalFile(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter, @NotNull List<File> result) {
        // Only package names containing "pnpm", ignoring case, are looked up under pnpm-global.
        if (StringUtil.containsIgnoreCase(packageName, "pnpm")) {
            Path pnpmGlobalInstallation = getPnpmGlobalInstallation(packageName, nodeJsInterpreter);

            if (pnpmGlobalInstallation != null) {
                result.add(pnpmGlobalInstallation.toFile());
            }
        }
    }

    public static void addYarnGlobalFile(@NotNull String packageName, @NotNull List<File> result) {
        if (StringUtil.containsIgnoreCase(packageName, "yarn")) {
            File yarnGlobalNodeModules = getYarnGlobalNodeModules();

            if (yarnGlobalNodeModules != null) {
                // For example, with home /home/u and package "yarn", this checks
                // /home/u/.config/yarn/global/node_modules/yarn. The file is added only if it is
                // an existing directory.
                File file = new File(yarnGlobalNodeModules, packageName);

                if (file.isDirectory()) {
                    result.add(file);
                }
            }
        }
    }

    @Nullable
    public static Path getPnpmGlobalInstallation(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        NodeJsLocalInterpreter nodeJsLocalInterpreter = NodeJsLocalInterpreter.tryCast(nodeJsInterpreter);

        if (nodeJsLocalInterpreter != null) {
            String configPrefix = nodeJsLocalInterpreter.getConfigPrefix();

            if (configPrefix != null) {
                // The pnpm-global directory under the interpreter's config prefix must exist
                // before any package inside it is searched.
                Path path = Paths.get(configPrefix, "pnpm-global");

                if (Files.isDirectory(path)) {
                    return findPnpmGlobalPackage(nodeJsLocalInterpreter, packageName, path);
                }
            }
        }
        return null;
    }

    @Nullable
    public static File getYarnGlobalNodeModules() {
        String userHome = SystemProperties.getUserHome();

        if (StringUtil.isNotEmpty(userHome)) {
            // The path is fixed relative to the user home, and its existence is not checked here;
            // addYarnGlobalFile checks the package directory beneath it.
            return new File(userHome, ".config/yarn/global/node_modules");
        }
        return null;
    }

    @Nullable
    public static Path findPnpmGlobalPackage(@NotNull NodeJsLocalInterpreter nodeJsLocalInterpreter, @NotNull String packageName, @NotNull Path path) {
        Path foundPackageDirectory = null;

        // For the pnpm package itself, the layout directory name is read from its launcher script.
        // For any other name, every child of pnpm-global is tried, and the first one holding
        // node_modules/<name> is returned. Files.list does not define the order of entries.
        if ("pnpm".equals(packageName)) {
            String layoutVersion = findLayoutVersion(packageName, nodeJsLocalInterpreter);
            if (layoutVersion != null) {
                // e.g. <prefix>/pnpm-global/5/node_modules/pnpm, accepted only if it is a
                // directory.
                Path resolvedPackagePath = path.resolve(layoutVersion).resolve(ReactConst.NODE_MODULES).resolve(packageName);

                if (Files.isDirectory(resolvedPackagePath)) {
                    foundPackageDirectory = resolvedPackagePath;
                }
            }
        } else {
            try (Stream<Path> paths = Files.list(path)) {
                foundPackageDirectory = paths.map(p -> {
                    Path modulePath = p.resolve(ReactConst.NODE_MODULES).resolve(packageName);

                    return Files.isDirectory(modulePath) ? modulePath : null;
                }).filter(Objects::nonNull).findFirst().orElse(null);
            } catch (IOException ignored) {
            }
        }
        return foundPackageDirectory;
    }

    @Nullable
    public static String findLayoutVersion(@NotNull String packageName, @NotNull NodeJsLocalInterpreter nodeJsLocalInterpreter) {
        // Read the launcher script next to the interpreter and extract the name of the directory under pnpm-global
        String parentPath = PathUtil.getParentPath(nodeJsLocalInterpreter.getInterpreterSystemDependentPath());
        // The script is looked for as a regular file named after the package, next to the
        // interpreter binary, e.g. <interpreter dir>/pnpm.
        Path pnpmPackagePath = Paths.get(parentPath).resolve(packageName);

        if (!Files.isRegularFile(pnpmPackagePath)) {
            return null;
        }

        try {
            // Converting to forward slashes lets the slash-based pattern also match Windows paths
            // inside the script.
            Matcher matcher = PNPM_NODE_MODULES_PATTERN.matcher(FileUtil.toSystemIndependentName(Files.readString(pnpmPackagePath)));

            if (!matcher.find()) {
                return null;
            }
            // Only the first match in the script is used.
            return matcher.group(1);
        } catch (IOException e) {
            return null;
        }
    }

    public static void findModuleWithNameInDirectory(@NotNull List<? super CompletionModuleInfo> modules, @NotNull VirtualFile dir, @NotNull ModuleType moduleType, @NotNull String moduleName) {
        // Delegates with refresh disabled, so nothing is deferred and the list is complete when
        // this returns.
        findModuleWithNameInDirectory(modules, dir, moduleType, moduleName, false);
    }

    /**
     * @param withRefresh 在UI线程中时，刷新新文件{@link NewVirtualFile#refreshAndFindChild}，{@param moduleName}支持层级变量。
     */
    public static void findModuleWithNameInDirectory(@NotNull List<? super CompletionModuleInfo> modules, @NotNull VirtualFile dir, @NotNull ModuleType moduleType, @NotNull String moduleName/*支持层级变量*/, boolean withRefresh) {
        VirtualFile moduleFile = ReadAction.compute(() -> dir.findFileByRelativePath(moduleName));

        if (withRefresh && moduleFile == null) {
            if (dir instanceof NewVirtualFile newVirtualDir) {
                if (ApplicationManager.getApplication().isDispatchThread()) {
                    // The lookup is repeated on a pooled thread, which may refresh. A module found
                    // there is added to the list later, so callers must tolerate additions after
                    // this returns.
                    ApplicationManager.getApplication().executeOnPooledThread(() -> ReadAction.run(() -> findModuleWithNameInDirectory(modules, dir, moduleType, moduleName, true)));
                    return;
                }

                // Off the dispatch thread, the path is refreshed one segment at a time in this
                // call.
                moduleFile = refreshAndFindRelative(newVirtualDir, moduleName);
            }
        }

        if (moduleFile != null && NodePlatformUtils.canLoad(moduleFile)) {
            String name = moduleFile.isDirectory() ? moduleFile.getName() : moduleFile.getNameWithoutExtension();

            // The module is appended without checking for duplicates already in the list.
            modules.add(new CompletionModuleInfo(name, moduleFile, moduleType));
        }
    }

    /**
     * Refreshes and finds each part of a relative path such as "@scope/name" in turn.
     */
    @Nullable
    private static VirtualFile refreshAndFindRelative(@NotNull NewVirtualFile dir, @NotNull String relativePath) {
        VirtualFile file = dir;
        // Each segment refreshes a child of the previous result, e.g. "@scope/name" refreshes
        // "@scope" in dir, then "name" inside it. Once a segment is missing, file becomes null and
        // stays null for the remaining segments.
        for (String name : relativePath.split("/")) {
            file = file instanceof NewVirtualFile newVirtualFile ? newVirtualFile.refreshAndFindChild(name) : null;
        }
        return file;
    }

    @Contract("null -> null")
    @Nullable
    public static VirtualFile findPackageJsonByNodeModules(@Nullable VirtualFile nodeModulesDir) {
        // Only the parent of a directory input is searched for package.json; the directory's name
        // is not required to be node_modules.
        VirtualFile packageDir = nodeModulesDir != null && nodeModulesDir.isDirectory() ? nodeModulesDir.getParent() : null;

        return packageDir != null ? PackageJsonUtil.findChildPackageJsonFile(packageDir) : null;
    }
}
