// IDE API stand-in.
package com.intellij.util.text;

import java.util.Objects;
import java.util.regex.*;

/** major.minor.patch[-preRelease][+build], ordered as semver.org says. */
public final class SemVer implements Comparable<SemVer> {
    private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:-([\\w.-]+))?(?:\\+[\\w.-]+)?");
    private final String rawVersion;
    private final int major, minor, patch;
    private final String preRelease;

    public SemVer(String rawVersion, int major, int minor, int patch, String preRelease) {
        this.rawVersion = rawVersion;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
    }

    public static SemVer parseFromText(String text) {
        Matcher m = PATTERN.matcher(text == null ? "" : text.trim());
        try {
            return m.matches() ? new SemVer(text.trim(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), m.group(4)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getRawVersion() { return rawVersion; }

    public boolean isGreaterOrEqualThan(int major, int minor, int patch) {
        return compareTo(new SemVer("", major, minor, patch, null)) >= 0;
    }

    @Override
    public int compareTo(SemVer o) {
        int c = major != o.major ? Integer.compare(major, o.major)
                : minor != o.minor ? Integer.compare(minor, o.minor) : Integer.compare(patch, o.patch);
        if (c != 0 || Objects.equals(preRelease, o.preRelease)) return c;
        if (preRelease == null || o.preRelease == null) return preRelease == null ? 1 : -1;
        String[] a = preRelease.split("\\."), b = o.preRelease.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length) && c == 0; i++) {
            boolean an = a[i].matches("\\d{1,18}"), bn = b[i].matches("\\d{1,18}");
            c = an && bn ? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i])) : an != bn ? (an ? -1 : 1) : a[i].compareTo(b[i]);
        }
        return c != 0 ? c : Integer.compare(a.length, b.length);
    }

    @Override
    public boolean equals(Object o) { return o instanceof SemVer v && compareTo(v) == 0; }

    @Override
    public int hashCode() { return Objects.hash(major, minor, patch, preRelease); }

    @Override
    public String toString() { return rawVersion; }
}
