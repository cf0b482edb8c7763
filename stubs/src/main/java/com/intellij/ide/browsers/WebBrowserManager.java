// IDE API stand-in.
package com.intellij.ide.browsers;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.application.ApplicationManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Chrome and Firefox (executables looked up on PATH); hosts may add browsers.
public class WebBrowserManager {
    /**
     * Only Chrome and Firefox; the platform's default list covers further families such as Safari
     * and Edge.
     */
    private final List<WebBrowser> browsers = new CopyOnWriteArrayList<>(List.of(
            browser("chrome", "Chrome", "google-chrome"),
            browser("firefox", "Firefox", "firefox")));

    public static WebBrowserManager getInstance() {
        return ApplicationManager.getApplication().getService(WebBrowserManager.class);
    }

    private static WebBrowser browser(String id, String name, String executable) {
        File file = PathEnvironmentVariableUtil.findInPath(executable, null);
        return new WebBrowser(id, name, file == null ? null : file.getPath());
    }

    public List<WebBrowser> getBrowsers() { return List.copyOf(browsers); }
    public void addBrowser(WebBrowser browser) { browsers.add(browser); }

    public WebBrowser getFirstActiveBrowser() {
        return browsers.stream().filter(b -> b.getPath() != null).findFirst()
                .orElse(browsers.isEmpty() ? null : browsers.get(0));
    }

    // By id, or by name ignoring case.
    public WebBrowser findBrowserById(String id) {
        return id == null ? null : browsers.stream()
                .filter(b -> id.equals(b.getId()) || id.equalsIgnoreCase(b.getName())).findFirst().orElse(null);
    }
}
