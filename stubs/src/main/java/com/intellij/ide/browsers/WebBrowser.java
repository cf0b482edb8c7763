// IDE API stand-in.
package com.intellij.ide.browsers;

public class WebBrowser {
    private final String id;
    private final String name;
    private final String path;

    public WebBrowser(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPath() { return path; }
    @Override public String toString() { return name; }
}
