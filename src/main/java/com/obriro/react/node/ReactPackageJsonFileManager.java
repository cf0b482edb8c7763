/*
 * Keeps a persisted, project-level set of package.json files and reports additions and removals to
 * subscribers. On load, stored paths are resolved through the local file system, and only existing
 * package.json files are kept. On save, the currently valid set is written back as sorted paths.
 * Reads go through filterAndUpdate, which drops entries that accept no longer passes, swaps in a
 * new set under LOCK, bumps the tracker and posts events to CHANGES_TOPIC on the UI thread.
 */
package com.obriro.react.node;

import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.obriro.react.ReactConst;
import com.obriro.react.utils.ReactPlatformUtils;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "ReactPackageJsonFileManager", storages = @Storage("$CACHE_FILE$"))
public final class ReactPackageJsonFileManager implements PersistentStateComponent<ReactPackageJsonFileManager.State> {
  /**
   * With broadcast direction NONE, events are not passed on to parent or child message buses.
   */
  public static final @Topic.ProjectLevel Topic<PackageJsonChangesListener> CHANGES_TOPIC =
    new Topic<>(PackageJsonChangesListener.class, Topic.BroadcastDirection.NONE);

  public enum PackageJsonEventType {
    CREATED, CHANGED, DELETED
  }

  private final Project project;

  /**
   * Guards only reads and replacements of packageJsonFiles; the set is never changed in place, so
   * a snapshot can be iterated outside the lock.
   */
  private final Object LOCK = new Object();

  private Set<VirtualFile> packageJsonFiles = Collections.emptySet();

  /**
   * Incremented once per update that produced at least one event, not once per event.
   */
  private final SimpleModificationTracker tracker = new SimpleModificationTracker();

  /**
   * Computed once at construction; when false, accept rejects every file, so the stored set
   * empties on the next read.
   */
  private final boolean jsAwareProject;

  public ReactPackageJsonFileManager(@NotNull Project project) {
    this.project = project;
    this.jsAwareProject = !NodePlatformUtils.isIdeaProject(project);
  }

  public static @NotNull ReactPackageJsonFileManager getInstance(final @NotNull Project project) {
    return project.getService(ReactPackageJsonFileManager.class);
  }

  @Override
  public State getState() {
    // Sorting keeps the stored order stable between saves; the call may itself drop stale entries
    // and publish DELETED events.
    return new State(getValidPackageJsonFiles().stream().map(VirtualFile::getPath).sorted().toList());
  }

  @Override
  public void loadState(@NotNull State state) {
    final List<VirtualFile> jsonFiles = new ArrayList<>();

    for (String path : state.paths) {
      final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);

      // Unresolved, invalid or non-package.json paths are dropped silently, with no events.
      if (file != null && file.isValid() && PackageJsonUtil.isPackageJsonFile(file)) {
        jsonFiles.add(file);
      }
    }

    synchronized (LOCK) {
      // Loading replaces the set directly, without bumping the tracker or publishing events.
      packageJsonFiles = ImmutableSet.copyOf(jsonFiles);
    }
  }

  private boolean accept(@NotNull VirtualFile packageJson) {
    if (!packageJson.isValid() || !PackageJsonUtil.isPackageJsonFile(packageJson)) {
      return false;
    }

    // A file outside any base directory yields null and is rejected;
    // root/app/node_modules/lib/package.json is rejected because node_modules lies between it and
    // root.
    final VirtualFile root = ReactPlatformUtils.getBaseDirectoryForFile(project, packageJson, true);

    return root != null &&
      jsAwareProject &&
      !ReactPlatformUtils.hasDirectoryInPath(packageJson, ReactConst.NODE_MODULES, root);
  }

  public @NotNull Set<VirtualFile> getValidPackageJsonFiles() {
    final Set<VirtualFile> jsonFiles;

    synchronized (LOCK) {
      jsonFiles = packageJsonFiles;
    }

    // Filtering runs outside the lock, on the snapshot taken above.
    return filterAndUpdate(jsonFiles);
  }

  private @NotNull Set<VirtualFile> filterAndUpdate(@NotNull Set<VirtualFile> packageJsonFiles) {
    final Set<VirtualFile> toRemove = new HashSet<>();

    for (VirtualFile file : packageJsonFiles) {
      // Files that are no longer valid or no longer accepted are removed here.
      if (!accept(file)) {
        toRemove.add(file);
      }
    }

    // With nothing to remove, the same snapshot instance is returned.
    return !toRemove.isEmpty() ? updatePackageJsonFiles(toRemove, Collections.emptyList()) : packageJsonFiles;
  }

  private Set<VirtualFile> updatePackageJsonFiles(@NotNull Collection<VirtualFile> toRemove, @NotNull Collection<VirtualFile> toAdd) {
    final Collection<VirtualFile> jsonFiles = ContainerUtil.filter(toAdd, this::accept);
    // Returning early avoids copying the set and leaves the tracker unchanged.
    if (toRemove.isEmpty() && jsonFiles.isEmpty()) {
      synchronized (LOCK) {
        return packageJsonFiles;
      }
    }

    final List<PackageJsonChangeEvent> events = new ArrayList<>();
    final Set<VirtualFile> newFiles;

    synchronized (LOCK) {
      // Works on a copy so readers holding the old set keep a consistent view.
      newFiles = new HashSet<>(packageJsonFiles);

      for (VirtualFile file : toRemove) {
        // remove and add return false for entries already absent or present, so duplicates produce
        // no events.
        if (newFiles.remove(file)) {
          events.add(new PackageJsonChangeEvent(PackageJsonEventType.DELETED, file));
        }
      }

      for (VirtualFile file : jsonFiles) {
        if (newFiles.add(file)) {
          events.add(new PackageJsonChangeEvent(PackageJsonEventType.CREATED, file));
        }
      }

      packageJsonFiles = Collections.unmodifiableSet(newFiles);

      if (!events.isEmpty()) {
        tracker.incModificationCount();
      }
    }

    if (!events.isEmpty()) {
      // Published outside the lock so listeners never run while it is held.
      publishEvents(events);
    }

    return newFiles;
  }

  private void publishEvents(@NotNull List<@NotNull PackageJsonChangeEvent> events) {
    // Runs later on the UI thread only while the project is alive, and files may have changed by
    // then.
    AppUIUtil.invokeLaterIfProjectAlive(project, () -> {
      List<PackageJsonChangeEvent> validEvents =
        ContainerUtil.filter(events, ReactPackageJsonFileManager::isEventValid);

      if (validEvents.isEmpty()) return;

      project.getMessageBus().syncPublisher(CHANGES_TOPIC).onChange(validEvents);
    });
  }

  private static boolean isEventValid(PackageJsonChangeEvent event) {
    // DELETED events are kept even for invalid files; CREATED events for files that became invalid
    // meanwhile are dropped.
    return event.type == PackageJsonEventType.DELETED || event.file.isValid();
  }

  public static class State {
    @XCollection(propertyElementName = "packageJsonPaths", elementName = "path")
    public final List<String> paths;

    /**
     * Starts with an empty list; the persistence framework creates State through this constructor.
     */
    public State() {
      paths = new SmartList<>();
    }

    /**
     * Copies the given paths into a new SmartList rather than keeping the caller's list.
     */
    State(@NotNull List<String> paths) {
      this.paths = new SmartList<>();
      this.paths.addAll(paths);
    }
  }

  public record PackageJsonChangeEvent(
    @NotNull PackageJsonEventType type,
    @NotNull VirtualFile file) {

    public @NotNull PackageJsonEventType getType() {
      return type;
    }

    public @NotNull VirtualFile getFile() {
      return file;
    }
  }

  public interface PackageJsonChangesListener {
    void onChange(@NotNull List<PackageJsonChangeEvent> events);
  }
}
