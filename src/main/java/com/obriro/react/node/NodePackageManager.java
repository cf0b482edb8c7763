/*
 * Keeps the application-wide list of local Node executables and a cache of their versions, and
 * saves both to XML between sessions. loadState restores the saved paths and cached versions;
 * initNodePackages then merges them with auto-detected executables, sorts them by known or
 * path-guessed version, and publishes them as an immutable set plus a map keyed by presentable
 * path. Versions come from running each executable with --version on one sequential background
 * pool, where runningFetches merges concurrent requests for the same path and versionCache keeps
 * each result with the file's modification time. Each application activation bumps a counter that
 * invalidates cached versions of version-switching wrappers. It also clears the .nvmrc resolution
 * cache, whose static nvm helpers map .nvmrc text to an installed executable.
 */
package com.obriro.react.node;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.internal.CancellationSupport;
import com.obriro.nodejs.internal.VirtualFileCache;
import com.obriro.nodejs.interpreter.TimestampedSemVer;
import com.obriro.nodejs.utils.LaunchUtils;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.react.ReactBundle;
import com.google.common.collect.ImmutableSet;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationActivationListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.util.ArrayUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.concurrency.SequentialTaskExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored in nodejs.xml with roaming disabled, so the machine-specific executable paths stay on
 * this machine.
 */
@State(
        name = "NodePackageManager",
        storages = @Storage(value = "nodejs.xml", roamingType = RoamingType.DISABLED),
        category = SettingsCategory.TOOLS,
        exportable = true,
        presentableName = NodePackageManager.PresentableNameGetter.class
)
@Service(Service.Level.APP)
public final class NodePackageManager implements PersistentStateComponent<Element>, Disposable {
    private static final Logger LOG = Logger.getInstance(NodePackageManager.class);
    /**
     * The tag and attribute names below give the saved layout: a nodePackages root holding
     * nodePackage elements with a path attribute, each with an optional version-cache child
     * carrying version and last-modified attributes.
     */
    @NonNls
    private static final String LOCAL_NODE_PACKAGES_TAG_NAME = "nodePackages";
    @NonNls
    private static final String LOCAL_NODE_PACKAGE_TAG_NAME = "nodePackage";
    @NonNls
    private static final String PATH_ATTR_NAME = "path";
    @NonNls
    private static final String VERSION_CACHE_TAG_NAME = "version-cache";
    @NonNls
    private static final String VERSION_ATTR_NAME = "version";
    @NonNls
    private static final String VERSION_LAST_MODIFIED_ATTR_NAME = "last-modified";

    /**
     * Supplies the settings name shown to users, read from the bundle key node.packages.
     */
    public static final class PresentableNameGetter extends State.NameGetter {
        @Override
        public String get() {
            return ReactBundle.message("node.packages");
        }
    }

    /**
     * Runs one task at a time in submission order, so version fetches never run in parallel, and a
     * task that waits on a fetch is always queued behind that fetch.
     */
    private final ExecutorService nodePackagePool = SequentialTaskExecutor.createSequentialApplicationPoolExecutor("NodePackage Pool");
    /**
     * Maps a system-independent executable path to its last fetched or loaded version, with the
     * file timestamp and activation count at the time it was recorded.
     */
    private final ConcurrentMap<String, TimestampedSemVer> versionCache = new ConcurrentHashMap<>();
    /**
     * Holds one in-flight fetch per system-independent path; an entry is removed by processVersion
     * when its fetch ends, so a later request starts a new fetch.
     */
    private final ConcurrentMap<String, Future<SemVer>> runningFetches = new ConcurrentHashMap<>();
    /**
     * Keyed by NodePackage.getPresentablePath, rebuilt together with nodePackages in
     * doSetNodePackage.
     */
    private volatile Map<String, NodePackage> nodePackageByRefName = Collections.emptyMap();
    /**
     * Counts application activations; cached versions record the value current when they were
     * made, so a change shows the user may have switched versions outside the IDE.
     */
    private final AtomicInteger switchesOutside = new AtomicInteger(0);
    /**
     * Caches, per .nvmrc file, the resolved package paired with the text it was resolved from;
     * cleared on every application activation.
     */
    private final VirtualFileCache<Pair<NodePackage, String>> nvmRcResolverCache = new VirtualFileCache<>(".nvmrc resolve") {
        @Override
        protected Pair<NodePackage, String> produceValue(@NotNull VirtualFile virtualFile, @NotNull String loadedText) {
            return Pair.create(resolveNvmRcNodePackage(loadedText, 0), loadedText);
        }
    };
    // all initial detected node interpreters paths
    private volatile Set<String> detectedNodePackagePaths;
    /**
     * Null until the first initNodePackages or loadState; getState saves nothing while it is null.
     */
    private volatile Set<NodePackage> nodePackages;

    @NotNull
    public static NodePackageManager getInstance() {
        return ApplicationManager.getApplication().getService(NodePackageManager.class);
    }


    /**
     * The bus connection is tied to this service as its disposable, so the subscription ends when
     * dispose runs.
     */
    private NodePackageManager() {
        MessageBus messageBus = ApplicationManager.getApplication().getMessageBus();
        messageBus.connect(this).subscribe(ApplicationActivationListener.TOPIC, new ApplicationActivationListener() {
            @Override
            public void applicationActivated(@NotNull IdeFrame ideFrame) {
                // Bumping the counter makes getCachedVersion drop the entries of version-switching
                // wrappers on their next lookup.
                switchesOutside.incrementAndGet();
                nvmRcResolverCache.cleanCache();
            }
        });
    }

    @Override
    public void dispose() {
        // Any exception during shutdown is swallowed, so disposal never fails.
        try {
            CancellationSupport.shutdown(nodePackagePool);
            nvmRcResolverCache.cleanCache();
            versionCache.clear();
            nodePackageByRefName = null;
            nodePackages = null;

            // Pending fetches are cancelled so that no caller keeps waiting on a future from a
            // disposed service.
            if (!runningFetches.isEmpty()) {
                for (Future<SemVer> verFuture : runningFetches.values()) {
                    CancellationSupport.cancel(verFuture);
                }
                runningFetches.clear();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void loadState(@NotNull Element element) {
        // Only direct nodePackage children are read; the root element itself is the one written by
        // getState.
        var nodePackageTags = element.getChildren(LOCAL_NODE_PACKAGE_TAG_NAME);
        Set<NodePackage> nodePackages = new HashSet<>();

        for (Element child : nodePackageTags) {
            String nodePackagePath = child.getAttributeValue(PATH_ATTR_NAME);
            if (nodePackagePath == null) continue;
            String systemDependentPath = FileUtil.toSystemDependentName(nodePackagePath);
            File nodePackageFile = new File(systemDependentPath);
            // Saved paths whose file no longer exists are dropped, together with their cached
            // version.
            if (!nodePackageFile.exists()) continue;
            TimestampedSemVer tsVer = parseVersionCache(child);
            if (tsVer != null) {
                // putIfAbsent keeps any entry already produced in memory, which is fresher than
                // the saved one. The key uses the system-independent form, matching the lookups in
                // getCachedVersion.
                versionCache.putIfAbsent(FileUtil.toSystemIndependentName(systemDependentPath), tsVer);
            }
            nodePackages.add(new NodePackage(systemDependentPath));
        }

        // Merges the restored packages with freshly detected ones and sorts them before
        // publishing.
        initNodePackages(nodePackages);
    }

    @Override
    @Nullable
    public Element getState() {
        if (nodePackages == null) return null;

        Element element = new Element(LOCAL_NODE_PACKAGES_TAG_NAME);
        for (NodePackage nodePackage : nodePackages) {
            Element pkgElement = new Element(LOCAL_NODE_PACKAGE_TAG_NAME);
            pkgElement.setAttribute(PATH_ATTR_NAME, nodePackage.getSystemIndependentPath());
            // Saves the cached version next to the path so the next session can skip running the
            // executable when its timestamp still matches.
            addVersionCacheElementIfNeeded(pkgElement, nodePackage.getSystemIndependentPath());
            element.addContent(pkgElement);
        }

        return element;
    }

    public Collection<NodePackage> getNodePackages() {
        // Lazily detects and sorts on first use; an empty set also triggers detection again.
        if (ContainerUtil.isEmpty(nodePackages)) {
            initNodePackages();
        }

        return nodePackages;
    }

    public void initNodePackages() {
        initNodePackages(nodePackages);
    }

    @Nullable
    public NodePackage detectMostRelevant(@NotNull String packageName) {
        return findNodePackageByName(packageName);
    }

    @Nullable
    private NodePackage findNodePackageByName(@NotNull String packageName) {
        if (ContainerUtil.isEmpty(nodePackages)) {
            initNodePackages();
        }

        // On Windows the executable name needs the .exe suffix to match, so "node" becomes
        // "node.exe".
        if (SystemInfo.isWindows && !StringUtil.endsWith(packageName, ".exe")) {
            packageName = packageName + ".exe";
        }

        if (!ContainerUtil.isEmpty(nodePackageByRefName)) {
            // Known packages are searched first by suffix of their presentable path, so "node"
            // matches ".../bin/node"; when several match, whichever the map yields first wins.
            for (Map.Entry<String, NodePackage> detectedPackage : nodePackageByRefName.entrySet()) {
                if (StringUtil.endsWith(detectedPackage.getKey(), packageName)) {
                    return detectedPackage.getValue();
                }
            }
        }

        packageName = FileUtil.toSystemDependentName(packageName);
        // Falls back to the utility lookup, reusing a known package stored under that absolute
        // path, or else wrapping the found file.
        File packageFile = NodePackageUtil.findNodePackageByName(packageName);
        if (packageFile != null) {
            String absolutePath = packageFile.getAbsolutePath();
            NodePackage nodePackage = nodePackageByRefName.get(absolutePath);
            return Objects.requireNonNullElseGet(nodePackage, () -> new NodePackage(absolutePath));
        }

        // Last resort: the name itself is treated as a path to an existing file.
        if (new File(packageName).exists()) {
            return new NodePackage(packageName);
        }
        return null;
    }

    private void initNodePackages(Set<NodePackage> existPackages) {
        // Copied because detected paths are removed from it below, and the shared field must stay
        // unchanged.
        Set<String> detectedPackages = new HashSet<>(initDetectedNodePackagePaths());
        List<NodePackage> nodePackages = new ArrayList<>(ContainerUtil.notNullize(existPackages));
        // Existing packages come first. Detected paths equal to an existing system-dependent path
        // are dropped, so each path appears once.
        for (NodePackage nodePackage : nodePackages) {
            detectedPackages.remove(nodePackage.getSystemDependentPath());
        }
        for (String detectedPackage : detectedPackages) {
            nodePackages.add(new NodePackage(detectedPackage));
        }

        // Sorting looks up versions through getCachedVersion, which may run an executable and wait
        // for it, so this call can block.
        doSetNodePackage(sortNodePackages(nodePackages));
    }

    /**
     * Returns null when the version is unknown or was just invalidated, and a Ref holding null
     * when a fetch ended without a parsable version. With no cache entry it starts or joins a
     * fetch and waits for it.
     */
    @Nullable
    public Ref<SemVer> getCachedVersion(@NotNull NodePackage nodePackage) {
        String nodePackageSystemIndependentPath = nodePackage.getSystemIndependentPath();
        TimestampedSemVer timestampedSemVer = versionCache.get(nodePackageSystemIndependentPath);
        if (timestampedSemVer == null) {
            Future<SemVer> fetchVersionFuture = getOrCreateFetchVersion(nodePackage);
            SemVer semVer = getVersionFromFuture(fetchVersionFuture);
            if (semVer == null) {
                return null;
            }
            // check populated cache again
            timestampedSemVer = versionCache.get(nodePackageSystemIndependentPath);
            if (timestampedSemVer == null) {
                return null;
            }
        }
        // The stored timestamp came from the same file, so a changed or replaced executable no
        // longer matches. In that case, or for a wrapper after an activation, the entry is removed
        // and null returned, and the next call fetches again.
        long lastModified = new File(nodePackageSystemIndependentPath).lastModified();
        if (lastModified != timestampedSemVer.lastModified() ||
                (timestampedSemVer.switchesOutside() != switchesOutside.get() &&
                        isWrapperSwitchingVersionsInside(nodePackage))) {
            versionCache.remove(nodePackageSystemIndependentPath);
            return null;
        }
        // An entry loaded from XML without a version gets a background refetch; this call still
        // returns the null version.
        if (timestampedSemVer.semVer() == null && timestampedSemVer.loadedFromXml()) {
            fetchVersion(nodePackage, null);
        }
        return Ref.create(timestampedSemVer.semVer());
    }

    /**
     * Under a nodist prefix only executables directly in its bin directory count as wrappers.
     * Elsewhere, asdf shims and the two volta locations count.
     */
    public boolean isWrapperSwitchingVersionsInside(NodePackage nodePackage) {
        String winNodistPrefixSystemIndependent = getWinNodistPrefixSystemIndependent();
        return winNodistPrefixSystemIndependent != null &&
                nodePackage.getSystemIndependentPath().startsWith(winNodistPrefixSystemIndependent) ?
                PathUtil.getParentPath(nodePackage.getSystemIndependentPath()).equals(winNodistPrefixSystemIndependent + "bin") :
                isShimsNode(nodePackage) ||
                        nodePackage.getSystemIndependentPath().endsWith("/.volta/bin/node") ||
                        nodePackage.getSystemIndependentPath().endsWith("/Volta/node.exe");
    }

    @Nullable
    private static String getWinNodistPrefixSystemIndependent() {
        if (!SystemInfo.isWindows) return null;
        String nodistPrefix = EnvironmentUtil.getValue("NODIST_PREFIX");
        if (StringUtil.isEmpty(nodistPrefix)) return null;
        nodistPrefix = FileUtil.toSystemIndependentName(nodistPrefix);
        // Forces a trailing slash so the prefix test matches whole directories and prefix + "bin"
        // forms the bin path. For example, C:\nodist becomes C:/nodist/ and C:/nodist/bin.
        return StringUtil.endsWith(nodistPrefix, "/") ? nodistPrefix : nodistPrefix + "/";
    }

    public static boolean isShimsNode(@NotNull NodePackage nodePackage) {
        String asdfDir = findAsdfDirSystemIndependentPath();
        // The asdf directory from findAsdfDirSystemIndependentPath plus /shims/, without a doubled
        // slash.
        String shimsDir = StringUtil.trimEnd(asdfDir, '/') + "/shims/";
        String nodePackagePath = nodePackage.getSystemIndependentPath();
        // Only files directly inside shims match: /home/a/.asdf/shims/node is true, while
        // /home/a/.asdf/shims/x/node has a further slash and is false.
        return nodePackagePath.startsWith(shimsDir) &&
                !StringUtil.contains(nodePackagePath, shimsDir.length(), nodePackagePath.length(), '/');
    }

    @NotNull
    private static String findAsdfDirSystemIndependentPath() {
        String asdfDir = EnvironmentUtil.getValue("ASDF_DIR");
        // A relative ASDF_DIR is ignored and the default .asdf directory under the user home is
        // used instead.
        if (asdfDir != null && NodePlatformUtils.isAbsolutePlatformIndependent(asdfDir)) {
            return FileUtil.toSystemIndependentName(asdfDir);
        }
        return FileUtil.toSystemIndependentName(SystemProperties.getUserHome() + "/.asdf");
    }

    /**
     * Runs asynchronously; doAfter, when given, is called on the pool thread with the fetched
     * version, or null on failure.
     */
    public void fetchVersion(@NotNull NodePackage nodePackage, @Nullable NullableConsumer<? super SemVer> doAfter) {
        Future<SemVer> fetchVersionFuture = getOrCreateFetchVersion(nodePackage);
        // Waits on the pool rather than the caller's thread; since the pool is sequential, this
        // task always runs after the fetch it waits for.
        nodePackagePool.execute(() -> {
            SemVer semVer = getVersionFromFuture(fetchVersionFuture);
            if (doAfter != null) {
                doAfter.consume(semVer);
            }
        });
    }

    @NotNull
    private Future<SemVer> getOrCreateFetchVersion(@NotNull NodePackage nodePackage) {
        String systemDependentPath = nodePackage.getSystemDependentPath();
        String systemIndependentPath = nodePackage.getSystemIndependentPath();
        // A new task is built on every call, but it only runs if it wins the putIfAbsent below;
        // otherwise the already running future is returned.
        FutureTask<SemVer> createVersionTask = new FutureTask<>(() -> {
            SemVer fetchedVersion = null;
            File systemDependentFile = new File(systemDependentPath);
            try {
                // Electron app bundles are never launched, and their cache entry records a null
                // version.
                if (!isElectronApp(systemIndependentPath, systemDependentFile)) {
                    fetchedVersion = doFetchVersion(systemDependentFile);
                }
                // The result is cached before the future completes, so waiters see a populated
                // cache.
                processVersion(fetchedVersion, systemDependentFile, systemIndependentPath);
                return fetchedVersion;
            } catch (Throwable e) {
                LOG.warn("Failed to fetch version for " + systemDependentPath, e);
                // A failure still caches the partial result and clears runningFetches, so a failed
                // path does not stay marked as running. The rethrow reaches waiters as an
                // ExecutionException.
                processVersion(fetchedVersion, systemDependentFile, systemIndependentPath);
                throw e;
            }
        });
        Future<SemVer> currentVal = runningFetches.putIfAbsent(systemIndependentPath, createVersionTask);
        if (currentVal != null) {
            return currentVal;
        }
        nodePackagePool.execute(createVersionTask);
        return createVersionTask;
    }

    /**
     * Any interruption or failure is logged and turned into null, so callers see one outcome for a
     * missing version.
     */
    private SemVer getVersionFromFuture(Future<SemVer> fetchVersionFuture) {
        try {
            return fetchVersionFuture.get();
        } catch (InterruptedException e) {
            LOG.warn("Fetch interrupted", e);
        } catch (ExecutionException e) {
            LOG.warn("Fetch failed", e);
        }
        return null;
    }

    private void processVersion(SemVer fetchedVersion, File systemDependentFile, String systemIndependentPath) {
        // The timestamp comes from the file right after the fetch, and the entry records the
        // current activation count for later wrapper checks.
        versionCache.put(systemIndependentPath, new TimestampedSemVer(fetchedVersion, systemDependentFile.lastModified(), false, switchesOutside.get()));
        runningFetches.remove(systemIndependentPath);
    }

    private boolean isElectronApp(@NotNull String packagePath, @NotNull File file) {
        // Detect Electron app bundles by path and resources layout, without running the executable.
        int macIndex = packagePath.lastIndexOf("/Contents/MacOS/");
        if (macIndex >= 0) {
            // A path such as /X.app/Contents/MacOS/X, with no further slash after MacOS/, is an
            // executable directly inside a macOS app bundle.
            if (packagePath.indexOf('/', macIndex + "/Contents/MacOS/".length()) == -1) {
                return true;
            }
        }

        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return false;
        }
        File resources = new File(parentFile, "resources");
        // An electron.asar or app.asar file in a sibling resources directory also marks an
        // Electron app.
        if (resources.isDirectory()) {
            return new File(resources, "electron.asar").isFile() ||
                    new File(resources, "app.asar").isFile();
        }

        return false;
    }

    @Nullable
    private SemVer doFetchVersion(@NotNull File file) {
        if (!file.exists()) {
            //noinspection SSBasedInspection
            LOG.warn("No version for non-existent file " + file.getAbsolutePath());
            return null;
        }
        GeneralCommandLine commandLine = new GeneralCommandLine();
        commandLine.setWorkDirectory(NodePlatformUtils.getWorkingDirectory());
        // Uses the console-style parent environment so the executable sees the same variables as
        // in a terminal.
        commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
        commandLine.withCharset(StandardCharsets.UTF_8);
        commandLine.setExePath(file.getAbsolutePath());
        commandLine.addParameter("--version");

        try {
            return getVersion(commandLine);
        } catch (com.intellij.execution.ExecutionException e) {
            //noinspection SSBasedInspection
            LOG.warn("Cannot fetch version (" + commandLine.getCommandLineString() + ")", e);
        }
        return null;
    }

    private SemVer getVersion(GeneralCommandLine commandLine) throws com.intellij.execution.ExecutionException {
        // Runs the command with a limit of 5000; a timed-out run is logged and gives null.
        final ProcessOutput processOutput = LaunchUtils.execute(commandLine, 5000);

        if (processOutput.isTimeout()) {
            LOG.warn("Cannot fetch version: timed out (" + commandLine.getCommandLineString() + ")");
            return null;
        }
        if (processOutput.getExitCode() != 0) {
            LOG.warn("Cannot fetch version: non-zero exit code " + processOutput.getExitCode()
                    + " (" + commandLine.getCommandLineString() + "), stdout: " + processOutput.getStdout() +
                    ", stderr: " + processOutput.getStderr());
            return null;
        }

        // Empty lines are ignored, and exactly one line must remain. Output such as "v20.11.0"
        // then parses to 20.11.0 after the leading v is trimmed.
        List<String> stdoutLines = processOutput.getStdoutLines(true);
        if (stdoutLines.size() != 1) {
            LOG.warn("Cannot parse version: expected single line, actual lines " + stdoutLines + " (" +
                    commandLine.getCommandLineString() + ")");
            return null;
        }

        SemVer semVer = parseSemVer(stdoutLines.getFirst());
        if (semVer == null) {
            LOG.warn("Cannot parse version from '" + stdoutLines.getFirst() + "' (" + commandLine.getCommandLineString() + ")");
        }
        return semVer;
    }

    @Nullable
    private SemVer parseSemVer(@NotNull String str) {
        // Only one leading v is removed before parsing; text that still is not a semantic version
        // gives null.
        return SemVer.parseFromText(StringUtil.trimStart(str, "v"));
    }

    private void addVersionCacheElementIfNeeded(@NotNull Element element, @NotNull String path) {
        TimestampedSemVer timestampedSemVer = versionCache.get(path);
        if (timestampedSemVer != null) {
            SemVer semVer = timestampedSemVer.semVer();
            Element cache = new Element(VERSION_CACHE_TAG_NAME);
            // The version attribute is omitted for unknown versions, while the timestamp is always
            // written so the entry can be validated when loaded.
            if (semVer != null) {
                cache.setAttribute(VERSION_ATTR_NAME, semVer.getRawVersion());
            }
            cache.setAttribute(VERSION_LAST_MODIFIED_ATTR_NAME, String.valueOf(timestampedSemVer.lastModified()));
            element.addContent(cache);
        }
    }

    @NotNull
    private Set<String> initDetectedNodePackagePaths() {
        // Detection runs again whenever the stored set is null or empty, so an empty detection
        // result is retried on the next call.
        if (ContainerUtil.isEmpty(detectedNodePackagePaths)) {
            List<File> detectedFiles = NodePackageUtil.detectAllLocalNodePackages();
            // Filled before it is published, so another thread never copies a half-filled set.
            Set<String> detectedPaths = new HashSet<>(detectedFiles.size());
            for (File file : detectedFiles) {
                detectedPaths.add(file.getAbsolutePath());
            }
            detectedNodePackagePaths = detectedPaths;
        }

        return detectedNodePackagePaths;
    }

    @Nullable
    private TimestampedSemVer parseVersionCache(@NotNull Element element) {
        Element cacheElement = element.getChild(VERSION_CACHE_TAG_NAME);
        if (cacheElement == null) return null;
        // A missing or unparsable timestamp gives -1, and the entry is then ignored.
        long timestamp = StringUtil.parseLong(cacheElement.getAttributeValue(VERSION_LAST_MODIFIED_ATTR_NAME), -1);
        if (timestamp >= 0) {
            // Entries restored from XML are marked as loaded with activation count 0.
            return new TimestampedSemVer(SemVer.parseFromText(StringUtil.notNullize(cacheElement.getAttributeValue(VERSION_ATTR_NAME))), timestamp, true, 0);
        }
        return null;
    }

    @NotNull
    private List<NodePackage> sortNodePackages(@NotNull List<? extends NodePackage> nodePackages) {
        List<NodePackageWithVersion> nodePackagesWithVers = new ArrayList<>(nodePackages.size());
        for (NodePackage nodePackage : nodePackages) {
            // A cached or freshly fetched version is preferred; a version guessed from the
            // directory layout is used only when that gives none.
            SemVer guessedVersion = Ref.deref(getCachedVersion(nodePackage));
            if (guessedVersion == null) {
                guessedVersion = guessVersionByPath(nodePackage);
            }
            nodePackagesWithVers.add(new NodePackageWithVersion(nodePackage, guessedVersion));
        }
        Collections.sort(nodePackagesWithVers);
        List<NodePackage> result = new ArrayList<>(nodePackages.size());
        for (NodePackageWithVersion nodePackagesWithVer : nodePackagesWithVers) {
            result.add(nodePackagesWithVer.getNodePackage());
        }
        return result;
    }

    @Nullable
    private SemVer guessVersionByPath(@NotNull NodePackage nodePackage) {
        String path = nodePackage.getSystemIndependentPath();
        int iSlash = path.lastIndexOf('/');
        int iSlash1;
        int iSlash2;
        // Takes the third path segment from the end. For /a/.nvm/versions/node/v18.2.0/bin/node,
        // the cuts before node, bin and v18.2.0 isolate "v18.2.0", which parses to 18.2.0.
        if (iSlash > 0 && (iSlash1 = path.lastIndexOf('/', iSlash - 1)) > 0 && (iSlash2 = path.lastIndexOf('/', iSlash1 - 1)) > 0) {
            SemVer version = parseSemVer(path.substring(iSlash2 + 1, iSlash1));
            if (version != null) {
                return version;
            }
        }
        return null;
    }

    private void doSetNodePackage(@NotNull Collection<NodePackage> nodePackages) {
        // The immutable copy keeps the sorted order of the given collection.
        this.nodePackages = ImmutableSet.copyOf(nodePackages);
        nodePackageByRefName = calcNodePackageByRefNameMap(nodePackages);
    }

    @NotNull
    private Map<String, NodePackage> calcNodePackageByRefNameMap(@NotNull Collection<NodePackage> nodePackages) {
        return ContainerUtil.newMapFromValues(nodePackages.iterator(), NodePackage::getPresentablePath);
    }

    @Nullable
    private static NodePackage resolveNvmRcNodePackage(@NotNull CharSequence loadedText, int recursionDepth) {
        if (recursionDepth > 3) return null;
        var loadedTrimmedText = loadedText.toString().trim();
        var loadedTextNoPrefix = StringUtil.trimStart(loadedTrimmedText, "v");
        var rawVersion = SemVer.parseFromText(loadedTextNoPrefix);

        var nvmInstallationDir = NodePackageUtil.findNvmVersionsNodeDir();
        if (nvmInstallationDir == null) return null;

        if (rawVersion != null) {
            // An exact version must be installed as v<version>/bin/<NPX> under the nvm versions
            // directory, or the result is null.
            var npxNodePackageFile = nvmInstallationDir.toPath().resolve("v" + rawVersion.getRawVersion())
                    .resolve("bin").resolve(NodePackageUtil.NPX).toFile();

            return npxNodePackageFile.isFile() ? new NodePackage(npxNodePackageFile.getAbsolutePath()) : null;
        }

        var latestByBase = findLatestByBaseVersion(nvmInstallationDir, loadedTextNoPrefix);
        if (latestByBase != null) return latestByBase;

        var nvmAliasMatch = findNodePackageByNvmAlias(nvmInstallationDir, loadedTrimmedText, recursionDepth);
        if (nvmAliasMatch != null) return nvmAliasMatch;
        // Checked after aliases, so an alias file with one of these names wins.
        if ("npx".equals(loadedTrimmedText) || "stable".equals(loadedTrimmedText)) {
            return findLatestByBaseVersion(nvmInstallationDir, null);
        }
        return null;
    }

    @Nullable
    private static NodePackage findNodePackageByNvmAlias(@NotNull File nvmVersionsNodeDir, @NotNull String loadedTrimmedText, int recursionDepth) {
        // Goes two levels up from the versions directory to reach the directory that holds alias.
        var nvmDir = nvmVersionsNodeDir.getParentFile() == null ? null : nvmVersionsNodeDir.getParentFile().getParentFile();
        if (nvmDir == null) return null;
        var nvmAliasDir = new File(nvmDir, "alias");
        var aliasFile = new File(nvmAliasDir, loadedTrimmedText);
        if (!aliasFile.isFile()) return null;
        try {
            var aliasFileContent = FileUtil.loadFile(aliasFile);
            // The alias file text goes back through the full resolution with the depth increased,
            // which allows alias chains and ends loops.
            return resolveNvmRcNodePackage(aliasFileContent, recursionDepth + 1);
        } catch (IOException e) {
            LOG.info("Cannot load " + aliasFile.getAbsolutePath());
            return null;
        }
    }

    @Nullable
    private static NodePackage findLatestByBaseVersion(@NotNull File nvmVersionsNodeDir, @Nullable String loadedText) {
        // A null text means "any version"; otherwise the text must look like a full, two-part or
        // one-part version, so "18" passes as 18.0.0.
        if (loadedText != null) {
            boolean likeVersion = SemVer.parseFromText(loadedText) != null
                    || SemVer.parseFromText(loadedText + ".0") != null
                    || SemVer.parseFromText(loadedText + ".0.0") != null;
            if (!likeVersion) return null;
        }

        SemVer latestVer = null;
        File latestDir = null;
        for (File file : ObjectUtils.notNull(nvmVersionsNodeDir.listFiles(), ArrayUtil.EMPTY_FILE_ARRAY)) {
            var ver = SemVer.parseFromText(StringUtil.trimStart(file.getName(), "v"));
            if (ver == null) continue;

            // The dot on both sides makes "18" match 18.2.0 but not 180.0.0. With v18.2.0 and
            // v18.10.1 installed, the SemVer comparison picks 18.10.1.
            if (loadedText != null && !(ver.getRawVersion() + ".").startsWith(loadedText + ".")) continue;
            if (latestVer == null || ver.compareTo(latestVer) > 0) {
                latestVer = ver;
                latestDir = file;
            }
        }
        if (latestDir == null) return null;

        // Only the newest matching directory is checked; if its bin lacks the NPX file, null is
        // returned without trying older ones.
        var nodePackageFile = latestDir.toPath().resolve("bin").resolve(NodePackageUtil.NPX).toFile();
        if (nodePackageFile.isFile()) {
            return new NodePackage(nodePackageFile.getAbsolutePath());
        }

        return null;
    }
}
