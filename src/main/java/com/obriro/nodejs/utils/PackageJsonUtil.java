/*
 * Finds and reads package.json files. The virtual-file helpers look for one in a folder or climb
 * toward the root for the nearest one, and a java.io helper parses one from disk with Gson into
 * its top-level object. Every lookup returns null rather than throwing when nothing usable is
 * found.
 */
package com.obriro.nodejs.utils;

import com.intellij.openapi.vfs.VirtualFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PackageJsonUtil {
    public static final String FILE_NAME = "package.json";

    private PackageJsonUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static boolean isPackageJsonFile(@NotNull VirtualFile file) {
        // A folder named package.json does not count.
        return !file.isDirectory() && FILE_NAME.equals(file.getName());
    }

    @Nullable
    public static VirtualFile findChildPackageJsonFile(@NotNull VirtualFile dir) {
        VirtualFile file = dir.findChild(FILE_NAME);
        // An invalid child or a folder child is treated as absent, so callers only get a usable
        // file.
        return file != null && file.isValid() && !file.isDirectory() ? file : null;
    }

    @Nullable
    public static VirtualFile findUpPackageJson(@NotNull VirtualFile dir) {
        // Walks up until getParent returns null at the root, checking the start folder itself
        // first. If the start is a file, it is skipped and its parent is checked.
        for (VirtualFile current = dir; current != null; current = current.getParent()) {
            VirtualFile packageJson = current.isDirectory() ? findChildPackageJsonFile(current) : null;
            if (packageJson != null) {
                return packageJson;
            }
        }
        return null;
    }

    /**
     * The top-level object of {@code dir/package.json}, or null when the file is missing or malformed.
     */
    @Nullable
    public static JsonObject readPackageJson(@NotNull File dir) {
        File file = new File(dir, FILE_NAME);
        try {
            // A missing file gives null before any reading. Files.readString decodes as UTF-8.
            JsonElement json = file.isFile() ? JsonParser.parseString(Files.readString(file.toPath())) : null;
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers Gson's parse errors, so malformed JSON gives null just like
            // an unreadable file.
            return null;
        }
    }
}
