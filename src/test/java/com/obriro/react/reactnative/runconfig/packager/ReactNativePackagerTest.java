/*
 * Tests the Metro packager before-run task and the packager settings dialog against a fake
 * react-native cli.js. runTask looks up the provider by the task's id and runs it the way the
 * pipeline does, returning the elapsed time. One test starts Metro, checks its command line,
 * reuses the running packager and ends it by closing the project. Another checks that either a
 * ready line or an open port is enough to count as ready. The dialog test reads each field by its
 * label, checks validation, and checks that OK stores every value.
 */
package com.obriro.react.reactnative.runconfig.packager;

import static com.obriro.react.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.ide.browsers.WebBrowserManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.components.JBTextField;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.react.ReactBundle;
import com.obriro.react.node.ui.ReactNodePackageEditor;
import com.obriro.react.node.ui.ReactNodePackageField;
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfiguration;
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfigurationType;

import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * The Metro packager before-run task and the packager settings dialog, on a fake react-native package
 * whose cli.js prints its arguments, counts its starts and, for `start`, becomes ready as RN_MODE says: "both" (other
 * text first, a second later the port and a ready line), "line" (a ready line, no port) or "port" (no ready line).
 */
class ReactNativePackagerTest {
    /**
     * Each start appends one "x" to starts.log in the working folder, so the file's content counts
     * starts. start waits one second before doing anything; "line" mode keeps the process alive
     * with an interval timer because it opens no server.
     */
    private static final String CLI = """
            const a = process.argv.slice(2), mode = process.env.RN_MODE;
            console.log('ARGS ' + JSON.stringify({cli: process.argv[1], argv: a, cwd: process.cwd(), mode, exec: process.execArgv}));
            require('fs').appendFileSync('starts.log', 'x');
            if (a[0] === 'start') setTimeout(() => {
              if (mode === 'line') { console.log('Welcome to Metro!'); setInterval(() => {}, 1000); }
              else require('net').createServer(s => s.end()).listen(+a[a.indexOf('--port') + 1], a[a.indexOf('--host') + 1],
                () => mode === 'port' || console.log('Welcome to Metro!'));
            }, 1000);
            """;

    /**
     * Returns the package folder, e.g. base/node_modules/react-native, version 0.74.1.
     */
    static Path fakeReactNative(Path base) throws Exception {
        Path rn = base.resolve("node_modules/react-native");
        write(rn.resolve("package.json"), "{\"name\": \"react-native\", \"version\": \"0.74.1\"}");
        write(rn.resolve("cli.js"), CLI);
        return rn;
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Any failure to connect, refused or otherwise, counts as no answer.
     */
    static boolean answers(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The before-run step as the run pipeline takes it: the registered provider of the configuration's task. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static long runTask(Project project, RunnerAndConfigurationSettings settings) {
        // Takes the first before-run task; a new configuration has exactly this packager task.
        BeforeRunTask task = settings.getConfiguration().getBeforeRunTasks().getFirst();
        BeforeRunTaskProvider provider = BeforeRunTaskProvider.EP_NAME.getExtensionList().stream()
                .filter(p -> p.getId().equals(task.getProviderId())).findFirst().orElseThrow();
        // No runner is given; the provider only needs the executor, settings and project.
        ExecutionEnvironment env = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, settings, project);
        long start = System.currentTimeMillis();
        // The provider must report success; the elapsed milliseconds let callers tell a fresh
        // start (a second or more) from a reuse.
        assertTrue(provider.executeTask(DataContext.EMPTY_CONTEXT, settings.getConfiguration(), env, task));
        return System.currentTimeMillis() - start;
    }

    /**
     * The configuration is not added to RunManager; only its packager host and port are set.
     */
    static RunnerAndConfigurationSettings configuration(Project project, int port) {
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration("Android",
                ConfigurationTypeUtil.findConfigurationType(ReactNativeRunConfigurationType.class).getConfigurationFactories()[0]);
        ReactNativeRunConfiguration conf = (ReactNativeRunConfiguration) settings.getConfiguration();
        conf.setPackagerHost("127.0.0.1");
        conf.setPackagerPort(port);
        return settings;
    }

    @Test
    void beforeRunTaskStartsReusesAndEndsThePackager() throws Exception {
        Path base = tempDir("rn-packager");
        Path rn = fakeReactNative(base);
        Project project = openProject(base);
        int port = freePort();
        try {
            // startReuseAndEnd closes the project itself, so the finally block closes it only if
            // it is still open.
            startReuseAndEnd(project, base, rn, port);
        } finally {
            if (!project.isDisposed()) {
                ProjectManager.getInstance().closeAndDispose(project);
            }
        }
    }

    static void startReuseAndEnd(Project project, Path base, Path rn, int port) throws Exception {
        RunnerAndConfigurationSettings settings = configuration(project, port);
        ReactNativeRunConfiguration conf = (ReactNativeRunConfiguration) settings.getConfiguration();
        // A browser is registered under the id set below, so the task has a browser to open the
        // packager URL in.
        WebBrowserManager.getInstance().addBrowser(new WebBrowser("rn-packager-test", "Packager Test Browser", null));
        conf.setOpenInWebBrowser(true);
        conf.setBrowserId("rn-packager-test");
        ReactNativePackagerConfiguration packager = ReactNativePackagerConfiguration.getInstance(project);
        packager.setArguments("--reset-cache");
        // Expected: the quotes go and the blank splits, giving
        // ["--max-old-space-size=300","--title=Metro app"].
        packager.setNodeOptions("--max-old-space-size=300 --title=\"Metro app\"");
        packager.setEnvData(EnvironmentVariablesData.create(Map.of("RN_MODE", "both"), true));

        // Other text comes a second before the port and the ready line: the task must wait for them.
        runTask(project, settings);
        // In "both" mode the port opens only after the first output, so an answering port right
        // after the task proves it waited for readiness.
        assertTrue(answers(port), "the task returned before Metro was ready");
        // The URL is built from the configured host and port.
        assertTrue(BrowserLauncher.getInstance().getOpened().contains(
                "Open http://127.0.0.1:" + port + "/ in Packager Test Browser"));
        waitFor("the Metro console", () -> metro(project).size() == 1
                && ((ConsoleViewImpl) metro(project).getFirst().getExecutionConsole()).getText().contains("Welcome"));
        String text = ((ConsoleViewImpl) metro(project).getFirst().getExecutionConsole()).getText();
        // The JSON runs from after "ARGS " to the end of that line.
        JsonObject args = JsonParser.parseString(text.substring(text.indexOf("ARGS ") + 5, text.indexOf('\n', text.indexOf("ARGS ")))).getAsJsonObject();
        assertEquals(rn.resolve("cli.js").toString(), args.get("cli").getAsString());
        // The task puts start, --host and --port first, then appends the packager's own arguments.
        assertEquals("[\"start\",\"--host\",\"127.0.0.1\",\"--port\",\"" + port + "\",\"--reset-cache\"]", args.get("argv").toString());
        // The packager configuration sets no working directory, and the cli runs in the project
        // folder.
        assertEquals(base.toString(), args.get("cwd").getAsString());
        assertEquals("both", args.get("mode").getAsString());
        assertEquals("[\"--max-old-space-size=300\",\"--title=Metro app\"]", args.get("exec").toString());

        // A live packager of the same folder is reused: no second process, no second console.
        ProcessHandler handler = metro(project).getFirst().getProcessHandler();
        // Under 5 s, against the one-second delay of any fresh start, together with the single "x"
        // below, shows no second start.
        assertTrue(runTask(project, settings) < 5000);
        // findStartedPackager looks up the running packager by its folder and gives back the same
        // process handler.
        assertSame(handler, ReactNativePackager.getInstance(project).findStartedPackager(
                LocalFileSystem.getInstance().findFileByPath(base.toString())).getProcess());
        assertEquals("x", Files.readString(base.resolve("starts.log")));
        assertEquals(1, metro(project).size());

        // Closing the project ends the packager.
        ProjectManager.getInstance().closeAndDispose(project);
        // Closing the project must end the packager process and then free its port.
        assertTrue(handler.waitFor(10_000));
        waitFor("the port to close", () -> !answers(port));
    }

    @Test
    void packagerIsReadyByItsReadyLineOrItsPort() throws Exception {
        Path base = tempDir("rn-ready");
        fakeReactNative(base);
        Project project = openProject(base);
        ReactNativePackagerConfiguration packager = ReactNativePackagerConfiguration.getInstance(project);
        try {
            for (String mode : List.of("line", "port")) {
                // Each mode in its own packager folder (the packager's working directory), so none is reused.
                Files.createDirectories(base.resolve(mode));
                packager.setWorkingDirectory(base.resolve(mode).toString());
                packager.setEnvData(EnvironmentVariablesData.create(Map.of("RN_MODE", mode), true));
                int port = freePort();
                long took = runTask(project, configuration(project, port));
                // Either signal alone must end the wait well before 15 s: "line" opens no port and
                // "port" prints no ready line.
                assertTrue(took < 15_000, mode + " took " + took + " ms");
                assertEquals("x", Files.readString(base.resolve(mode).resolve("starts.log")));
                assertNotNull(ReactNativePackager.getInstance(project).findStartedPackager(
                        LocalFileSystem.getInstance().findFileByPath(base.resolve(mode).toString())));
            }
        } finally {
            ProjectManager.getInstance().closeAndDispose(project);
        }
    }

    /**
     * Packager consoles are recognised by the display name "Metro".
     */
    static List<RunContentDescriptor> metro(Project project) {
        return RunContentManager.getInstance(project).getAllDescriptors().stream()
                .filter(d -> d.getDisplayName().equals("Metro")).toList();
    }

    @Test
    void settingsDialogIsFilledValidatesAndStoresEveryField() throws Exception {
        Path base = tempDir("rn-dialog");
        Path rn = fakeReactNative(base);
        Path other = fakeReactNative(base.resolve("other"));
        // Two interpreters, so the dialog can be switched from the stored one to another.
        String node = nodeBin(base.resolve("n1"), null).toString();
        String node2 = nodeBin(base.resolve("n2"), null).toString();
        Project project = openProject(base);
        try {
            ReactNativePackagerConfiguration c = ReactNativePackagerConfiguration.getInstance(project);
            c.setArguments("--reset-cache");
            c.setNodePath(node);
            c.setNodeOptions("--inspect");
            c.setWorkingDirectory(base.resolve("app").toString());
            c.setEnvData(EnvironmentVariablesData.create(Map.of("A", "1"), true));

            ReactNativePackagerConfigurationEditor dialog = new ReactNativePackagerConfigurationEditor(project);
            assertEquals("Metro Packager Settings", dialog.getTitle());
            RawCommandLineEditor arguments = field(dialog, "react.native.run.config.arguments");
            NodeJsInterpreterField interpreter = field(dialog, "react.native.run.config.form.nodejs");
            JBTextField nodeOptions = field(dialog, "react.native.run.config.form.node-options");
            TextFieldWithBrowseButton workDir = field(dialog, "react.native.run.config.form.workdir");
            EnvironmentVariablesTextFieldWithBrowseButton env = field(dialog, "react.native.config.env");
            ReactNodePackageField pkg = field(dialog, "react.native.run.config.form.package");
            JBTextField pkgText = ((ReactNodePackageEditor) pkg.getChildComponent().getEditor()).getTextField();
            assertEquals("--reset-cache", arguments.getText());
            assertEquals(node, interpreter.getInterpreterRef().getReferenceName());
            assertEquals("--inspect", nodeOptions.getText());
            assertEquals(base.resolve("app").toString(), workDir.getText());
            assertEquals(Map.of("A", "1"), env.getData().getEnvs());
            // With no package stored, the dialog preselects the project's own
            // node_modules/react-native.
            assertEquals(new NodePackage(rn.toString()), pkg.getSelected());

            // No local interpreter and a blank package: both reported, OK stores nothing.
            interpreter.setInterpreterRef(NodeJsInterpreterRef.create(""));
            pkgText.setText("");
            dialog.getOKAction().actionPerformed(null);
            assertFalse(dialog.isOK());
            assertEquals(List.of("Please specify a local Node.js interpreter", "React Native package is not specified"),
                    dialog.performValidateAll().stream().map((ValidationInfo i) -> i.message).toList());
            assertEquals(node, c.getNodePath());

            // Every field gets a new value, so one that OK failed to store would keep its old
            // value and fail the assertions below.
            interpreter.setInterpreterRef(NodeJsInterpreterRef.create(node2));
            pkgText.setText(other.toString());
            arguments.setText("--max-workers 2");
            nodeOptions.setText("--trace-warnings");
            workDir.setText(base.resolve("b").toString());
            env.setData(EnvironmentVariablesData.create(Map.of("B", "2"), false));
            dialog.getOKAction().actionPerformed(null);
            assertTrue(dialog.isOK());
            assertEquals("--max-workers 2", c.getArguments());
            assertEquals(node2, c.getNodePath());
            assertEquals("--trace-warnings", c.getNodeOptions());
            assertEquals(new NodePackage(other.toString()), c.getReactNativePackage());
            assertEquals(base.resolve("b").toString(), c.getWorkingDirectory());
            assertEquals(Map.of("B", "2"), c.getEnvData().getEnvs());
            assertFalse(c.getEnvData().isPassParentEnvs());
        } finally {
            ProjectManager.getInstance().closeAndDispose(project);
        }
    }

    /** The component that follows the label with the message of this key in the dialog's form. */
    @SuppressWarnings("unchecked")
    static <T> T field(ReactNativePackagerConfigurationEditor dialog, String labelKey) {
        // The form is taken to be the first child of the content panel, with each label directly
        // followed by its component; a missing label ends in an AssertionError.
        Container form = (Container) dialog.getContentPanel().getComponent(0);
        Component[] parts = form.getComponents();
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i] instanceof JLabel l && l.getText().equals(ReactBundle.message(labelKey))) {
                return (T) parts[i + 1];
            }
        }
        throw new AssertionError("no field " + labelKey);
    }
}
