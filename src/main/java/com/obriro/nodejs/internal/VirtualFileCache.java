package com.obriro.nodejs.internal;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One value per file, produced from the file's text and kept until the file changes or the cache is cleaned.
 */
public abstract class VirtualFileCache<T> {
    private final String debugName;
    private final Map<VirtualFile, Entry<T>> cache = new ConcurrentHashMap<>();

    protected VirtualFileCache(@NotNull String debugName) {
        this.debugName = debugName;
    }

    protected abstract T produceValue(@NotNull VirtualFile file, @NotNull String loadedText);

    @Nullable
    public T get(@NotNull VirtualFile file) {
        long stamp = file.getTimeStamp();
        long length = file.getLength();
        Entry<T> entry = cache.get(file);
        if (entry == null || entry.stamp != stamp || entry.length != length) {
            try {
                String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
                entry = new Entry<>(produceValue(file, text), stamp, length);
            } catch (IOException e) {
                cache.remove(file);
                return null;
            }
            cache.put(file, entry);
        }
        return entry.value;
    }

    public void cleanCache() {
        cache.clear();
    }

    @Override
    public String toString() {
        return debugName + " (" + cache.size() + " files)";
    }

    private record Entry<T>(T value, long stamp, long length) {
    }
}
