package com.obriro.nodejs.interpreter;

import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.Nullable;

/**
 * A fetched version (null for a failed probe) with the executable's timestamp when it was fetched.
 */
public record TimestampedSemVer(@Nullable SemVer semVer, long lastModified, boolean loadedFromXml, int switchesOutside) {
}
