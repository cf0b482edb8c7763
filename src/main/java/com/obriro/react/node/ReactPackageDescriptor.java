/*
 * Finds installed copies of the configured package names for a project: in content roots, in the
 * node_modules beside each valid package.json from the project's package.json manager, and in the
 * interpreter's global install locations. The public listAvailable searches each name under its
 * own read action and merges project and global hits in insertion order, and the other lookups
 * build on it. It also builds hint text for an empty selection and a folder chooser titled after
 * the names.
 */
package com.obriro.react.node;

import com.obriro.nodejs.boilerplate.module.CompletionModuleInfo;
import com.obriro.nodejs.boilerplate.module.ModuleType;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageProducer;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.obriro.react.ReactBundle;
import com.obriro.react.utils.NodeModuleFinder;
import com.obriro.react.utils.ReactPlatformUtils;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactPackageDescriptor extends NodePackageDescriptor {
    /**
     * Explicit hint; when null, getHintText derives one from the package names instead.
     */
    private final @NlsContexts.StatusText String hintText;

    public ReactPackageDescriptor(@NotNull List<String> packageNames) {
        this(packageNames, null);
    }

    public ReactPackageDescriptor(@NotNull List<String> packageNames, @Nullable @NlsContexts.StatusText String hintText) {
        super(packageNames);
        this.hintText = hintText;
    }

    /**
     * Uses the direct-dependency filter and falls back to a package created from an empty path, so
     * the result is never null even when nothing is installed.
     */
    @NotNull
    public NodePackage findFirstDirectDependencyPackage(@NotNull Project project, @Nullable NodeJsInterpreter interpreter) {
        return ReadAction.compute(() -> {
            List<NodePackage> packages = this.listAvailable(project, interpreter, true);
            NodePackage pkg = ContainerUtil.getFirstItem(packages);
            return pkg != null ? pkg : this.createPackage("");
        });
    }


    @Override
    @NotNull
    public List<NodePackageRef> listPackageRefs(@NotNull Project project, @Nullable NodeJsInterpreter interpreter) {
        // Passes false for the direct-dependency filter, so every local copy found is offered, not
        // only those tied to an inheriting package.json.
        List<NodePackage> packages = this.listAvailable(project, interpreter, false);
        return ContainerUtil.map(packages, pkg -> NodePackageRef.create(pkg));
    }

    @NotNull
    public List<NodePackage> listAvailable(@NotNull Project project, @Nullable NodeJsInterpreter interpreter, boolean directDependenciesInsideProject) {
        return this.listAvailable(project, interpreter, directDependenciesInsideProject, false);
    }

    @NotNull
    public List<NodePackage> listAvailable(@NotNull Project project, @Nullable NodeJsInterpreter interpreter,
                                           boolean directDependenciesInsideProject, boolean dependenciesShouldBeVisibleFromContext) {
        // Local hits and global hits are kept in separate sets so that, in the result, all global
        // packages follow all local ones regardless of which name produced them.
        LinkedHashSet<NodePackageAndPackageJson> packages = new LinkedHashSet<>();
        LinkedHashSet<NodePackage> globalPackages = new LinkedHashSet<>();

        for (String packageName : this.getPackageNames()) {
            // Each name gets its own read action because the search walks the virtual file system.
            ReadAction.run(() -> {
                listAvailable(packages, globalPackages, packageName, project, interpreter, directDependenciesInsideProject, this::createPackage);
            });
        }

        LinkedHashSet<NodePackage> result = new LinkedHashSet<>();
        // When dependenciesShouldBeVisibleFromContext is true, local hits are dropped entirely and
        // only global packages are returned.
        if (!dependenciesShouldBeVisibleFromContext) {
            for (NodePackageAndPackageJson pkg : packages) {
                result.add(pkg.getPackage());
            }
        }

        // The LinkedHashSet drops a global package already added as a local one, by NodePackage
        // equality, keeping first-seen order.
        result.addAll(globalPackages);
        return new ArrayList<>(result);
    }

    @NlsContexts.StatusText
    @Nullable
    public String getHintText() {
        List<String> packageNames = this.getPackageNames();
        if (this.hintText != null) {
            return this.hintText;
        } else {
            String pkgText;
            if (packageNames.size() == 1) {
                pkgText = ContainerUtil.getFirstItem(packageNames);
            } else {
                // Reached only for an empty name list, which yields no hint.
                if (packageNames.size() <= 1) {
                    return null;
                }

                // For names a, b, c this gives "a, b" and "c", filled into the "pkg1 or pkg2"
                // message.
                String msgPkg1 = StringUtil.join(packageNames.subList(0, packageNames.size() - 1), ", ");
                String msgPkg2 = ContainerUtil.getLastItem(packageNames);
                pkgText = ReactBundle.message("node.package.empty.hint.pkg1.or.pkg2", msgPkg1, msgPkg2);
            }

            return ReactBundle.message("node.package.empty.hint", pkgText);
        }
    }

    private static void listAvailable(@NotNull Set<NodePackageAndPackageJson> packages, @NotNull Set<NodePackage> globalPackages, @NotNull String packageName, @NotNull Project project, @Nullable NodeJsInterpreter interpreter, boolean directDependenciesInsideProject, @NotNull NodePackageProducer packageProducer) {
        List<CompletionModuleInfo> modules = new ArrayList<>();
        // A default project has no content to search, so only global installs are considered.
        if (!project.isDefault()) {
            NodeModuleFinder.findModulesByNameInContentRoots(modules, packageName, project);
            Collection<VirtualFile> packageJsonFiles = ReactPackageJsonFileManager.getInstance(project).getValidPackageJsonFiles();
            Set<VirtualFile> packageJsonWithInheritedDependency = new HashSet<>();

            for (VirtualFile packageJson : packageJsonFiles) {
                VirtualFile nodeModulesDir = NodeModuleFinder.findNodeModulesByPackageJson(packageJson);
                // Comparing the size before and after tells whether this package.json's
                // node_modules held the package.
                int countBefore = modules.size();
                if (nodeModulesDir != null) {
                    NodeModuleFinder.findModuleWithNameInDirectory(modules, nodeModulesDir, ModuleType.NODE_MODULES_DIR, packageName);
                }

                if (modules.size() == countBefore) {
                    // not installed locally: remember the enclosing package.json the dependency may come from
                    VirtualFile parent = packageJson.getParent();
                    if (parent != null) {
                        // Going up two levels skips the package.json's own directory, so for
                        // /repo/app/package.json the upward search starts at /repo.
                        parent = parent.getParent();
                    }

                    if (parent != null) {

                        VirtualFile parentPackageJson = PackageJsonUtil.findUpPackageJson(parent);
                        if (parentPackageJson != null) {
                            packageJsonWithInheritedDependency.add(parentPackageJson);
                        }
                    }
                }
            }

            for (CompletionModuleInfo module : modules) {
                VirtualFile dir = module.getVirtualFile();
                // Only directory matches can become packages.
                if (dir.isDirectory()) {
                    VirtualFile nodeModulesDir = NodeModuleFinder.findNodeModulesByPackageDir(dir);
                    VirtualFile packageJson = NodeModuleFinder.findPackageJsonByNodeModules(nodeModulesDir);
                    // A module is kept when the filter is off, when it lies outside every content
                    // root, when no package.json is found for its node_modules, or when that
                    // package.json was recorded above a package.json lacking a local copy; e.g.
                    // /repo/node_modules/x is kept if /repo/app had no local x and
                    // /repo/package.json was recorded.
                    boolean ok = !directDependenciesInsideProject ||
                            ReactPlatformUtils.getContentRootForFile(project, dir) == null || packageJson == null ||
                            packageJsonWithInheritedDependency.contains(packageJson);
                    if (ok) {
                        NodePackage pkg = packageProducer.create(dir.getPath());
                        packages.add(new NodePackageAndPackageJson(pkg, packageJson));
                    }
                }
            }
        }

        // Global lookup runs for default projects too; null entries and non-directories are
        // skipped.
        for (File dir : NodeModuleFinder.findGloballyInstalledPackages(packageName, interpreter)) {
            if (dir != null && dir.isDirectory()) {
                NodePackage pkg = packageProducer.create(dir.getPath());
                globalPackages.add(pkg);
            }
        }
    }


    @NotNull
    public FileChooserDescriptor createFileChooserDescriptor() {
        // The hint may be computed from the names when none was given.
        return createFileChooserDescriptor(this.getPackageNames(), this.getHintText());
    }

    @NotNull
    public static FileChooserDescriptor createFileChooserDescriptor(@NotNull List<String> packageNames, @Nullable String hintText) {
        // Hidden files are shown on Unix, where dot-prefixed folders are hidden.
        FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor().withShowHiddenFiles(SystemInfo.isUnix);
        // One name gets a title naming it; any other count, including none, gets the generic title
        // plus an optional description built from the hint.
        if (packageNames.size() == 1) {
            descriptor.withTitle(ReactBundle.message("node.package.selector.single.package.title", packageNames.getFirst()));
        } else {
            descriptor.withTitle(ReactBundle.message("node.package.selector.multiple.packages.title"));
            if (hintText != null) {
                descriptor.withDescription(ReactBundle.message("node.package.selector.multiple.packages.description", hintText));
            }
        }

        return descriptor;
    }

}
