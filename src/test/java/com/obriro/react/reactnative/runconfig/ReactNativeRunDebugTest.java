/*
 * Runs a React Native configuration through the platform's run pipeline with the Run and Debug
 * executors. launch points the configuration at the app folder, a free port and a node wrapper
 * tagged "conf", then waits until the packager's Metro console shows the start command. The run
 * test checks the console output of the react-native command and the failure a missing working
 * directory gives. The debug test first checks the private Android package-name lookup, then that
 * the extra "react-native run-android" console shares the main process and that a warning balloon
 * follows.
 */
package com.obriro.react.reactnative.runconfig;

import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.wm.ToolWindowManager;
import com.obriro.react.TestSupport;
import com.obriro.react.reactnative.runconfig.runner.ReactNativeProgramRunner;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

// Run and Debug through the run pipeline: the packager before-run task, then ReactNativeProgramRunner.
class ReactNativeRunDebugTest {
    /**
     * The returned descriptor belongs to the run itself; Metro runs as a separate console.
     */
    private static RunContentDescriptor launch(RnApp app, RunnerAndConfigurationSettings s, Executor executor) throws Exception {
        ReactNativeRunConfiguration c = (ReactNativeRunConfiguration)s.getConfiguration();
        c.setWorkingDirectory(app.dir.toString());
        c.setPackagerPort(app.port);
        c.setNodePath(app.node("conf"));
        RunContentDescriptor d = ProgramRunnerUtil.executeConfiguration(s, executor).get(60, TimeUnit.SECONDS);
        // This must match the ARGS line that cli.js prints for start, e.g.
        // ["start","--port","51234"].
        String metro = "ARGS [\"start\",\"--port\",\"" + app.port + "\"]";
        // The run's descriptor can arrive before Metro has printed, so the Metro console is polled
        // for its start line.
        TestSupport.waitFor("Metro", () -> RnApp.text(app.content("Metro"), false).contains(metro));
        return d;
    }

    // Run: `node <cli> run-android <arguments>` in the working folder with the user's environment (which wins)
    // plus the colour variables; output in the run console, after the packager's "Metro" console.
    @Test
    void run() throws Exception {
        try (RnApp app = new RnApp("RunApp")) {
            RunnerAndConfigurationSettings s = app.settings("Run RN");
            ReactNativeRunConfiguration c = (ReactNativeRunConfiguration)s.getConfiguration();
            c.setArguments("--variant \"free debug\"");
            // FORCE_COLOR=0 is set by the user and the output keeps that value instead of the
            // colour value the run adds.
            c.setEnvData(EnvironmentVariablesData.create(Map.of("RN_TEST", "1", "FORCE_COLOR", "0"), true));
            RunContentDescriptor d = launch(app, s, DefaultRunExecutor.getRunExecutorInstance());
            assertEquals("Run RN", d.getDisplayName());
            String out = RnApp.text(d, true);
            // NODE_VIA=conf shows the wrapper ran; OPTS [] means no node options; the four colour
            // variables after FORCE_COLOR are added by the run.
            assertTrue(out.contains("SCRIPT " + app.dir.resolve("node_modules/react-native/cli.js")
                                    + " ARGS [\"run-android\",\"--variant\",\"free debug\"] OPTS []\nCWD " + app.dir
                                    + " ENV RN_TEST=1 NODE_VIA=conf FORCE_COLOR=0 DEBUG_COLORS=true COLORTERM=true"
                                    + " npm_config_color=always MOCHA_COLORS=1\n"), out);
            // Two consoles: Metro and the run.
            assertEquals(2, RunContentManager.getInstance(app.project).getAllDescriptors().size());

            // A run that cannot start reports why instead of never finishing.
            c.setWorkingDirectory(app.dir.resolve("gone").toString());
            // A working directory that does not exist makes the future fail within 30 s, and the
            // cause names the path, instead of leaving the future pending.
            CompletableFuture<RunContentDescriptor> failed = ProgramRunnerUtil.executeConfiguration(s, DefaultRunExecutor.getRunExecutorInstance());
            assertTrue(assertThrows(ExecutionException.class, () -> failed.get(30, TimeUnit.SECONDS)).getCause().getMessage()
                           .contains("gone' does not exist"));
        }
    }

    // Debug: the extra "react-native run-android" console; once it ends and the packager has not started the
    // custom debugger, the adb reload broadcast (package from the manifest, else com.<folder>) and the balloon.
    @Test
    void debug() throws Exception {
        try (RnApp app = new RnApp("DebugApp")) {
            RunnerAndConfigurationSettings s = app.settings("Debug RN");
            ReactNativeRunConfiguration c = (ReactNativeRunConfiguration)s.getConfiguration();
            // The lookup is private, so it is reached by reflection.
            Method pkg = ReactNativeProgramRunner.class.getDeclaredMethod("resolveAndroidPackageName", ReactNativeRunConfiguration.class);
            pkg.setAccessible(true);
            c.setWorkingDirectory(app.dir.toString());
            // With no manifest the name is "com." plus the lowercased folder name: DebugApp gives
            // com.debugapp.
            assertEquals("com.debugapp", pkg.invoke(new ReactNativeProgramRunner(), c));
            // The package attribute sits on the tag's second line, and its value takes precedence
            // over the folder-based name.
            TestSupport.write(app.dir.resolve("android/app/src/main/AndroidManifest.xml"),
                              "<manifest xmlns:android=\"x\"\n  package=\"org.example.rn\">\n</manifest>\n");
            assertEquals("org.example.rn", pkg.invoke(new ReactNativeProgramRunner(), c));

            RunContentDescriptor d = launch(app, s, DefaultDebugExecutor.getDebugExecutorInstance());
            assertEquals("Debug RN", d.getDisplayName());
            // No user arguments are set, so the command is run-android alone.
            assertTrue(RnApp.text(d, true).contains("ARGS [\"run-android\"]"));
            TestSupport.waitFor("the react-native console", () -> app.content("react-native run-android") != null);
            // One react-native process, shown in both consoles.
            assertSame(d.getProcessHandler(), app.content("react-native run-android").getProcessHandler());
            String out = RnApp.text(app.content("react-native run-android"), true);
            // RN_TEST is unset here, so cli.js prints "undefined" for it.
            assertTrue(out.contains("ARGS [\"run-android\"] OPTS []\nCWD " + app.dir + " ENV RN_TEST=undefined NODE_VIA=conf"), out);
            TestSupport.waitFor("the balloon", () -> !ToolWindowManager.getInstance(app.project).getBalloons().isEmpty());
            // The balloon is recorded as tool window, type and text: a Debug warning that the app
            // waits for a connection.
            assertEquals("[balloon Debug WARNING] React Native app launched, waiting for connection",
                         ToolWindowManager.getInstance(app.project).getBalloons().get(0));
        }
    }
}
