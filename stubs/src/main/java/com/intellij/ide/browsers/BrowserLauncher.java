// IDE API stand-in.
package com.intellij.ide.browsers;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Prints and keeps "Open <url> in <browser>", and starts the browser's executable when it has one.
public class BrowserLauncher {
    private final List<String> opened = new CopyOnWriteArrayList<>();

    public static BrowserLauncher getInstance() {
        return ApplicationManager.getApplication().getService(BrowserLauncher.class);
    }

    public void browse(String url, WebBrowser browser, Project project) {
        String line = "Open " + url + " in " + (browser == null ? "default browser" : browser.getName());
        opened.add(line);
        System.out.println(line);
        // With no browser, nothing is launched here, where the platform opens the system default
        // browser.
        if (browser == null || browser.getPath() == null) return;
        try {
            new ProcessBuilder(browser.getPath(), url).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public List<String> getOpened() { return List.copyOf(opened); }
}
