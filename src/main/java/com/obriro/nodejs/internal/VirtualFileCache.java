/*
 * Base for caches that keep one value per file in a concurrent map; subclasses produce a value
 * from a file's text, and cleanCache empties the map.
 */
package com.obriro.nodejs.internal;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * One value per file, produced from the file's text and kept until the cache is cleaned.
 */
public abstract class VirtualFileCache<T> {
    /**
     * A concurrent map, so threads can share the cache without outside locking.
     */
    private final Map<VirtualFile, T> cache = new ConcurrentHashMap<>();

    protected VirtualFileCache(@NotNull String debugName) {
    }

    protected abstract T produceValue(@NotNull VirtualFile file, @NotNull String loadedText);

    public void cleanCache() {
        cache.clear();
    }
}
