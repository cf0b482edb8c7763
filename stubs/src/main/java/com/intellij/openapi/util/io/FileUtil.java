// IDE API stand-in.
package com.intellij.openapi.util.io;

import com.intellij.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil {
    public static String toSystemIndependentName(String path) { return path.replace('\\', '/'); }

    public static String toSystemDependentName(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    public static String loadFile(File file) throws IOException { return Files.readString(file.toPath()); }

    public static String expandUserHome(String path) {
        return path.equals("~") || path.startsWith("~/") || path.startsWith("~\\")
                ? SystemProperties.getUserHome() + path.substring(1) : path;
    }
}
