/*
 * Represents a package by a path stored with forward slashes, and converts it back to system
 * separators for file checks and display. Validity means a non-blank path that exists on disk. The
 * version comes from the folder's package.json. Equality and hashing use the stored path and the
 * exact class.
 */
package com.obriro.nodejs.boilerplate.node;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.util.text.SemVer;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * A Node.js package folder, or a package's executable, identified by its path as given.
 */
public class NodePackage {
    private final String path;

    public NodePackage(@NotNull String path) {
        // Backslashes are normalized, so "C:\node\pkg" and "C:/node/pkg" are equal and hash the
        // same.
        this.path = path.replace('\\', '/');
    }

    @NotNull
    public String getSystemIndependentPath() {
        return path;
    }

    @NotNull
    public String getSystemDependentPath() {
        return path.replace('/', File.separatorChar);
    }

    @NotNull
    public String getPresentablePath() {
        return getSystemDependentPath();
    }

    public boolean isEmptyPath() {
        // A path of only spaces counts as empty.
        return path.isBlank();
    }

    public boolean isValid() {
        return !isEmptyPath() && new File(getSystemDependentPath()).exists();
    }

    /**
     * The "version" of the package.json in the package folder; null for executables and unreadable files.
     */
    @Nullable
    public SemVer getVersion() {
        // A null result from readPackageJson, for a missing or unreadable file, leads to a null
        // version.
        JsonObject packageJson = PackageJsonUtil.readPackageJson(new File(getSystemDependentPath()));
        JsonElement version = packageJson != null ? packageJson.get("version") : null;
        // Only a primitive "version" is parsed; an object or array value gives null.
        return version != null && version.isJsonPrimitive() ? SemVer.parseFromText(version.getAsString()) : null;
    }

    @NotNull
    public Promise<SemVer> getVersionPromise() {
        // Reading one small package.json is cheap enough for the renderer's EDT calls.
        return Promises.resolvedPromise(getVersion());
    }

    @Nullable
    public String validateAndGetErrorMessage(@NotNull String packageLabel) {
        // A trailing colon is dropped, so "React Native:" reads "React Native" in the message.
        String label = packageLabel.endsWith(":") ? packageLabel.substring(0, packageLabel.length() - 1) : packageLabel;
        // Empty is checked first, so a blank path reports "empty" rather than "not found".
        if (isEmptyPath()) {
            return NodeJsBundle.message("node.package.validation.empty", label);
        }
        if (!isValid()) {
            return NodeJsBundle.message("node.package.validation.not.found", label, getPresentablePath());
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass never equals a plain NodePackage with the
        // same path.
        return this == o || o != null && o.getClass() == getClass() && path.equals(((NodePackage)o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
