package com.obriro.nodejs.utils;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PackageJsonUtil {
    public static final String FILE_NAME = "package.json";

    private PackageJsonUtil() {
    }

    public static boolean isPackageJsonFile(@NotNull VirtualFile file) {
        return !file.isDirectory() && FILE_NAME.equals(file.getName());
    }

    @Nullable
    public static VirtualFile findChildPackageJsonFile(@NotNull VirtualFile dir) {
        VirtualFile file = dir.findChild(FILE_NAME);
        return file != null && file.isValid() && !file.isDirectory() ? file : null;
    }

    @Nullable
    public static VirtualFile findUpPackageJson(@NotNull VirtualFile dir) {
        for (VirtualFile current = dir; current != null; current = current.getParent()) {
            VirtualFile packageJson = current.isDirectory() ? findChildPackageJsonFile(current) : null;
            if (packageJson != null) {
                return packageJson;
            }
        }
        return null;
    }

    /**
     * The top-level object of {@code dir/package.json} (values: String, Number, Boolean, null, List, Map),
     * or null when the file is missing or malformed.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static Map<String, Object> readPackageJson(@NotNull File dir) {
        File file = new File(dir, FILE_NAME);
        if (!file.isFile()) {
            return null;
        }
        try {
            Object value = new JsonReader(Files.readString(file.toPath())).read();
            return value instanceof Map ? (Map<String, Object>)value : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static final class JsonReader {
        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text.startsWith("\uFEFF") ? text.substring(1) : text;
        }

        Object read() {
            skipSpaces();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                while (!next('}')) {
                    skipSpaces();
                    String key = readString();
                    expect(':');
                    map.put(key, read());
                    next(',');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                while (!next(']')) {
                    list.add(read());
                    next(',');
                }
                return list;
            }
            if (c == '"') {
                return readString();
            }
            int start = pos;
            while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            return switch (word) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> Double.valueOf(word);
            };
        }

        private String readString() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    switch (c) {
                        case 'n' -> sb.append('\n');
                        case 't' -> sb.append('\t');
                        case 'r' -> sb.append('\r');
                        case 'b' -> sb.append('\b');
                        case 'f' -> sb.append('\f');
                        case 'u' -> {
                            sb.append((char)Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                        }
                        default -> sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private boolean next(char c) {
            skipSpaces();
            if (text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("'" + c + "' expected at " + pos);
            }
        }

        private void skipSpaces() {
            while (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
