// IDE API stand-in.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentEntry {
    private final String url;
    private final List<String> excludeFolderUrls = new CopyOnWriteArrayList<>();

    public ContentEntry(String url) { this.url = url; }

    public VirtualFile getFile() { return LocalFileSystem.getInstance().findFileByPath(url.substring(7)); }

    public void addExcludeFolder(String url) { excludeFolderUrls.add(url); }

    public List<String> getExcludeFolderUrls() { return List.copyOf(excludeFolderUrls); }

    boolean isExcluded(VirtualFile file) {
        return excludeFolderUrls.stream().anyMatch(e -> (file.getUrl() + "/").startsWith(e + "/"));
    }
}
