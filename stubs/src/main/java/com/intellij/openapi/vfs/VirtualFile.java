// IDE API stand-in.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import java.io.IOException;
import java.nio.file.*;
import java.util.Objects;
import java.util.stream.Stream;

/** A local file read live from disk (no refresh needed); equal for equal paths. */
public abstract class VirtualFile extends UserDataHolderBase {
    private final Path path;

    protected VirtualFile(Path path) { this.path = path.toAbsolutePath().normalize(); }

    public String getName() { return path.getFileName() == null ? path.toString() : path.getFileName().toString(); }

    public CharSequence getNameSequence() { return getName(); }

    public String getNameWithoutExtension() {
        String name = getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public String getPath() { return path.toString().replace('\\', '/'); }

    public String getUrl() { return "file://" + getPath(); }

    public Path toNioPath() { return path; }

    public VirtualFile getParent() {
        return path.getParent() == null ? null : LocalFileSystem.getInstance().findFileByNioFile(path.getParent());
    }

    public VirtualFile[] getChildren() {
        try (Stream<Path> children = Files.list(path)) {
            return children.sorted().map(LocalFileSystem.getInstance()::findFileByNioFile).filter(Objects::nonNull)
                    .toArray(VirtualFile[]::new);
        } catch (IOException e) {
            return new VirtualFile[0];
        }
    }

    public VirtualFile findChild(String name) { return name.contains("/") ? null : findFileByRelativePath(name); }

    public VirtualFile findFileByRelativePath(String relativePath) {
        return isDirectory() ? LocalFileSystem.getInstance().findFileByNioFile(path.resolve(relativePath.replaceFirst("^/", ""))) : null;
    }

    public boolean exists() { return Files.exists(path); }

    public boolean isValid() { return exists(); }

    public boolean isDirectory() { return Files.isDirectory(path); }

    public long getLength() { return path.toFile().length(); }

    public long getTimeStamp() { return path.toFile().lastModified(); }

    public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(path); }

    public void refresh(boolean asynchronous, boolean recursive) { VfsUtil.markDirtyAndRefresh(asynchronous, recursive, true, this); }

    @Override
    public boolean equals(Object o) { return o instanceof VirtualFile f && path.equals(f.path); }

    @Override
    public int hashCode() { return path.hashCode(); }

    @Override
    public String toString() { return getUrl(); }
}
