// IDE API stand-in.
package com.intellij.openapi.vfs;

import java.io.*;
import java.nio.charset.StandardCharsets;

public class VfsUtilCore {
    public static File virtualToIoFile(VirtualFile file) { return file.toNioPath().toFile(); }

    public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
        return file.toNioPath().startsWith(ancestor.toNioPath()) && !(strict && ancestor.equals(file));
    }

    public static String loadText(VirtualFile file) throws IOException {
        // Always decodes as UTF-8, where the IDE decodes with the file's own charset.
        return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
}
