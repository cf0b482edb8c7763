/*
 * Builds real files and projects on disk for integration tests and polls for asynchronous IDE
 * work. nodeBin puts a link to the machine's node and an optional fake npx in one folder, so code
 * that looks for npx beside node finds the fake. waitFor keeps the Swing event queue draining
 * while it polls.
 */
package com.obriro.react;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Test input made by the tests themselves: folders, scripts, a Node.js bin folder with a fake npx, projects.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static Path tempDir(String prefix) throws IOException {
        // toRealPath resolves symlinked temp roots, so these paths match the paths the IDE
        // resolves itself.
        return Files.createTempDirectory(prefix).toRealPath();
    }

    public static Path write(Path file, String text) throws IOException {
        // Missing parent folders are created first, so a nested path can be written in one call;
        // an existing file is overwritten.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    public static Path script(Path file, String text) throws IOException {
        write(file, text);
        // Made executable so the shell, and lookups that test File.canExecute, accept it.
        file.toFile().setExecutable(true);
        return file;
    }

    /**
     * A bin folder holding "node" (a link to the real node found on PATH) and, when npxScript is given, an "npx" shell
     * script next to it. Returns the path of that node.
     */
    public static Path nodeBin(Path root, String npxScript) throws IOException {
        Path bin = Files.createDirectories(root.resolve("bin"));
        Path node = bin.resolve("node");
        // createSymbolicLink fails when bin/node already exists, so each call needs a fresh root.
        Files.createSymbolicLink(node, realNode());
        if (npxScript != null) {
            // The shebang is prepended, so npxScript holds only the shell body. The script sits
            // beside node, where the npx lookup looks first.
            script(bin.resolve("npx"), "#!/bin/sh\n" + npxScript);
        }
        return node;
    }

    public static Path realNode() {
        // Takes the first PATH entry holding an executable named exactly "node"; no Windows name
        // variants are tried.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            File node = new File(dir, "node");
            if (node.canExecute()) {
                return node.toPath();
            }
        }
        throw new IllegalStateException("node is not on PATH");
    }

    public static Project openProject(Path dir) {
        return ProjectManager.getInstance().loadAndOpenProject(dir.toString());
    }

    /**
     * Waits up to 60 s for the condition, letting the Swing event thread run queued work in between.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            // An empty invokeAndWait lets every event queued before it run, so work posted with
            // invokeLater is done before the condition is checked.
            SwingUtilities.invokeAndWait(() -> { });
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
