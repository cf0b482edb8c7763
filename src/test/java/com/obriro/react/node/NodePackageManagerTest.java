/*
 * Checks how NodePackageManager finds npx executables and handles their versions, using small
 * shell scripts that print a fixed version. The detection test points user.home at a temporary
 * folder that holds nvm- and n-style layouts. The version test loads a saved element list into one
 * manager and checks the order and versions it reports. It then changes the scripts, with or
 * without moving their time stamps, to tell a cached answer from a fresh run. Finally it passes
 * the manager's state to a second manager and times a script that hangs.
 */
package com.obriro.react.node;

import static com.obriro.react.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.util.text.SemVer;
import com.obriro.nodejs.boilerplate.node.NodePackage;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * The npx executables of the version managers, their versions (fetched, cached, sorted) and nodejs.xml's state,
 * on fake npx scripts that print a version.
 */
class NodePackageManagerTest {

    /**
     * Adds a /bin/sh shebang and a trailing newline to the body and returns what script returns
     * for the path, so each fake npx is an executable that runs the given shell lines.
     */
    static Path npx(Path file, String body) throws Exception {
        return script(file, "#!/bin/sh\n" + body + "\n");
    }

    /** A manager as the application creates its service (private no-arg constructor). */
    static NodePackageManager newManager() throws Exception {
        // getDeclaredConstructor can reach a non-public constructor, but newInstance would throw
        // IllegalAccessException without the setAccessible call below.
        Constructor<NodePackageManager> c = NodePackageManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static String version(NodePackageManager m, Path npx) {
        Ref<SemVer> v = m.getCachedVersion(new NodePackage(npx.toString()));
        // There are three outcomes: a null Ref means the manager holds no entry for the path, a
        // Ref holding null means a lookup was made and gave no version (the broken script exits 1
        // and gives "none"), and otherwise the raw version is returned, e.g. "10.9.0" for a script
        // that prints "v10.9.0".
        return v == null ? "not cached" : v.get() == null ? "none" : v.get().getRawVersion();
    }

    /** Rewrites the script without changing its time stamp: a version taken from it now shows it was run again. */
    static void rewriteKeepingTime(Path npx, String body) throws Exception {
        // The stamp is read before the write and put back afterwards, so a cache keyed on the
        // modification time cannot see the new body.
        FileTime time = Files.getLastModifiedTime(npx);
        npx(npx, body);
        Files.setLastModifiedTime(npx, time);
    }

    @Test
    void findsNpxOfNvmAndNUnderTheirNodeFolders() throws Exception {
        // NVM_DIR and N_PREFIX cannot be set here; without them both are looked for in the user's home.
        assumeTrue(System.getenv("NVM_DIR") == null && System.getenv("N_PREFIX") == null, "NVM_DIR or N_PREFIX is set");
        Path home = tempDir("npx-home");
        // nvm layout: .nvm/versions/node/<version>/bin/npx; n layout:
        // n/n/versions/node/<version>/bin/npx.
        Path nvm = npx(home.resolve(".nvm/versions/node/v20.1.0/bin/npx"), "echo 10.2.0");
        Path n = npx(home.resolve("n/n/versions/node/v18.2.0/bin/npx"), "echo 9.6.0");
        // The "current" folder is not a version folder, and the assertion below requires it to be
        // left out.
        Path current = npx(home.resolve(".nvm/versions/node/current/bin/npx"), "echo 1.0.0");
        String userHome = System.getProperty("user.home");
        // Detection reads the home folder from this property, so the temporary layout is searched;
        // the finally block restores it for later tests.
        System.setProperty("user.home", home.toString());
        try {
            List<File> found = NodePackageUtil.detectAllLocalNodePackages();
            assertTrue(found.contains(nvm.toFile()), found::toString);
            assertTrue(found.contains(n.toFile()), found::toString);
            assertFalse(found.contains(current.toFile()));
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void fetchesCachesSortsAndPersistsVersions() throws Exception {
        Path dir = tempDir("npx-versions");
        // The folder names suggest the opposite order of the versions the scripts print.
        Path older = npx(dir.resolve("v20.1.0/bin/npx"), "echo 9.0.0");
        Path newer = npx(dir.resolve("v18.2.0/bin/npx"), "echo v10.9.0");
        Path broken = npx(dir.resolve("broken/bin/npx"), "echo oops; exit 1");
        // This script sleeps past the 5 s limit and is not in the saved list, so it is only
        // queried directly at the end.
        Path slow = npx(dir.resolve("slow/npx"), "sleep 30");
        Element saved = new Element("nodePackages");
        for (Path p : List.of(older, newer, broken, dir.resolve("gone/npx"))) {
            saved.addContent(new Element("nodePackage").setAttribute("path", p.toString()));
        }
        NodePackageManager m = newManager();
        NodePackageManager restored = newManager();
        try {
            m.loadState(saved);
            List<String> order = new ArrayList<>();
            for (NodePackage p : m.getNodePackages()) {
                order.add(p.getSystemIndependentPath());
            }
            assertFalse(order.contains(dir.resolve("gone/npx").toString()));
            // retainAll removes any other packages in the list, so only the relative order of the
            // three scripts made here is compared.
            order.retainAll(List.of(older.toString(), newer.toString(), broken.toString()));
            // Highest printed version first (10.9.0 before 9.0.0), with the script that gives no
            // version last.
            assertEquals(List.of(newer.toString(), older.toString(), broken.toString()), order);
            assertEquals("10.9.0", version(m, newer));
            assertEquals("none", version(m, broken));

            // Cached until the file changes.
            rewriteKeepingTime(newer, "echo 11.0.0");
            assertEquals("10.9.0", version(m, newer));
            // Moving the stamp forward by two seconds makes the change visible even where time
            // stamps have coarse resolution.
            Files.setLastModifiedTime(newer, FileTime.fromMillis(Files.getLastModifiedTime(newer).toMillis() + 2000));
            // The first query after the stamp change finds no entry and the next finds 11.0.0, so
            // the stale entry was dropped and the script run again.
            assertEquals("not cached", version(m, newer));
            assertEquals("11.0.0", version(m, newer));

            // getState/loadState keep the list and the versions: nothing is run again.
            rewriteKeepingTime(older, "echo 1.2.3");
            // older now prints 1.2.3 with its old stamp, so the 9.0.0 that restored reports can
            // only come from the state passed in.
            restored.loadState(m.getState());
            assertEquals(List.copyOf(m.getNodePackages()), List.copyOf(restored.getNodePackages()));
            assertEquals("9.0.0", version(restored, older));
            assertEquals("11.0.0", version(restored, newer));

            // `--version` gets 5 s; the failure is then cached.
            long start = System.currentTimeMillis();
            version(m, slow);
            long took = System.currentTimeMillis() - start;
            // The 4.5 to 15 s window allows for scheduling around the 5 s timeout, while the 30 s
            // sleep would blow past the upper bound if no timeout applied.
            assertTrue(took >= 4_500 && took < 15_000, took + " ms");
            // This answer comes at once: the failed lookup is cached.
            assertEquals("none", version(m, slow));
        } finally {
            // Both managers are disposed even when an assertion fails, because the Disposer calls
            // sit in the finally block.
            Disposer.dispose(m);
            Disposer.dispose(restored);
        }
    }
}
