/*
 * Sets up a temporary React Native app folder whose node_modules/react-native/cli.js records how
 * it was started, and opens it as a project on a free port. The run tests make configurations
 * through settings, point them at node wrappers from node, find consoles by name with content, and
 * read their text with text. close closes the project and deletes the whole temporary tree, so
 * every test should use RnApp in try-with-resources.
 */
package com.obriro.react.reactnative.runconfig;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.obriro.react.TestSupport;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * A React Native app folder with a fake react-native package (cli.js prints its script, arguments, Node options,
 * folder and environment; `start` listens on --port and prints a ready line), opened as a project.
 */
final class RnApp implements AutoCloseable {
    /**
     * In the text block "\\n" becomes "\n" inside the JS string, so the non-start branch prints
     * four lines; unset variables print as "undefined". The start branch serves HTTP on the port
     * after --port.
     */
    static final String CLI = """
        const a = process.argv.slice(2), e = process.env;
        console.log('SCRIPT ' + process.argv[1] + ' ARGS ' + JSON.stringify(a) + ' OPTS ' + JSON.stringify(process.execArgv));
        console.log('CWD ' + process.cwd() + ' ENV ' + ['RN_TEST', 'NODE_VIA', 'FORCE_COLOR', 'DEBUG_COLORS', 'COLORTERM',
          'npm_config_color', 'MOCHA_COLORS'].map(k => k + '=' + e[k]).join(' '));
        if (a[0] == 'start') require('http').createServer((q, r) => r.end())
          .listen(+a[a.indexOf('--port') + 1], () => console.log('Welcome to Metro!'));
        else console.log('Launching app\\n    at main (src/App.js:3:5)\\nError: ./src/App.js:2:1\\nsrc/App.tsx(4,7): error TS2322: x');
        """;
    /**
     * dir is a child of a fresh "rn-run" folder; node wrappers go beside it in that parent, which
     * close deletes.
     */
    final Path dir;
    final Project project;
    final int port;

    RnApp(String name) throws Exception {
        dir = TestSupport.tempDir("rn-run").resolve(name);
        Path rn = dir.resolve("node_modules/react-native");
        TestSupport.write(rn.resolve("package.json"), "{\"name\":\"react-native\",\"version\":\"0.74.0\"}");
        TestSupport.write(rn.resolve("cli.js"), CLI);
        TestSupport.write(dir.resolve("package.json"), "{\"name\":\"app\"}");
        // App.js has 3 lines and App.tsx 4, so the line numbers in the printed file references
        // fall inside the files.
        TestSupport.write(dir.resolve("src/App.js"), "1\n2\n3\n");
        TestSupport.write(dir.resolve("src/App.tsx"), "1\n2\n3\n4\n");
        // Port 0 asks the system for a free port; the socket is closed at once so Metro can bind
        // to that number later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        project = TestSupport.openProject(dir);
    }

    /** A node wrapper that marks its processes with NODE_VIA=tag. */
    String node(String tag) throws Exception {
        // exec replaces the shell with node, so the process handler's process is node itself, and
        // "$@" passes the arguments unchanged.
        return TestSupport.script(dir.getParent().resolve(tag + "/node"),
            "#!/bin/sh\nNODE_VIA=" + tag + " exec " + TestSupport.realNode() + " \"$@\"\n").toString();
    }

    RunnerAndConfigurationSettings settings(String name) {
        ReactNativeRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(ReactNativeRunConfigurationType.class);
        // The type's first factory is used; addConfiguration registers the settings with the
        // project's RunManager.
        RunnerAndConfigurationSettings s = RunManager.getInstance(project).createConfiguration(name, type.getConfigurationFactories()[0]);
        RunManager.getInstance(project).addConfiguration(s);
        return s;
    }

    /**
     * Returns the first descriptor whose display name matches, or null, which lets callers poll
     * until a console appears.
     */
    RunContentDescriptor content(String name) {
        return RunContentManager.getInstance(project).getAllDescriptors().stream()
            .filter(d -> d.getDisplayName().equals(name)).findFirst().orElse(null);
    }

    /** The console's text once its process has ended (wait) or now. */
    static String text(RunContentDescriptor d, boolean wait) {
        // Waits up to 30 s; on a timeout it kills the process before failing, so no process
        // outlives the test.
        if (wait && !d.getProcessHandler().waitFor(30_000)) {
            d.getProcessHandler().destroyProcess();
            fail(d.getDisplayName() + " did not end");
        }
        return ((ConsoleViewImpl)d.getExecutionConsole()).getText();
    }

    @Override
    public void close() throws Exception {
        ProjectManager.getInstance().closeAndDispose(project);
        try (Stream<Path> files = Files.walk(dir.getParent())) {
            // Reverse path order removes files before the folders that hold them; delete results
            // are ignored.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
