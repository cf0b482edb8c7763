// IDE API stand-in.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import java.io.IOException;
import java.nio.file.*;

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

    public VirtualFile findChild(String name) { return name.contains("/") ? null : findFileByRelativePath(name); }

    public VirtualFile findFileByRelativePath(String relativePath) {
        return isDirectory() ? LocalFileSystem.getInstance().findFileByNioFile(path.resolve(relativePath.replaceFirst("^/", ""))) : null;
    }

    public boolean exists() { return Files.exists(path); }

    /**
     * In this stub validity follows the disk on every call, whereas in the platform a file deleted
     * on disk stays valid until a VFS refresh notices the deletion.
     */
    public boolean isValid() { return exists(); }

    public boolean isDirectory() { return Files.isDirectory(path); }

    public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(path); }

    @Override
    public boolean equals(Object o) { return o instanceof VirtualFile f && path.equals(f.path); }

    @Override
    public int hashCode() { return path.hashCode(); }

    @Override
    public String toString() { return getUrl(); }
}
