/*
 * Tests the React Native run configuration on an RnApp folder. The first test checks the single
 * enabled packager before-run task, the working-directory errors from checkConfiguration, and a
 * round trip through the settings editor from one configuration to a fresh one. The second creates
 * the wizard's configuration with its packager task disabled and runs it with the default
 * executor. It then checks the command line, the node options, the working folder and the
 * environment that the fake cli.js prints, and the file links the console makes from its output.
 */
package com.obriro.react.reactnative.runconfig;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.obriro.react.reactnative.ReactNativePlatform;
import com.obriro.react.reactnative.runconfig.packager.ReactNativePackagerBeforeRunTask;
import com.obriro.react.reactnative.wizard.ReactNativeProjectGenerator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ReactNativeRunConfigurationTest {
    // The registered type's factory, the packager task, checkConfiguration, the editor's round trip.
    @Test
    @SuppressWarnings("unchecked")
    void createCheckAndEdit() throws Exception {
        // Closing the RnApp closes the project and deletes its temporary folders.
        try (RnApp app = new RnApp("EditApp")) {
            ReactNativeRunConfiguration a = (ReactNativeRunConfiguration)app.settings("A").getConfiguration();
            List<BeforeRunTask<?>> tasks = a.getBeforeRunTasks();
            // Exactly one before-run task, the packager task, enabled by default, with a provider
            // id that a registered provider answers to, so the run pipeline can find it.
            assertEquals(1, tasks.size());
            assertInstanceOf(ReactNativePackagerBeforeRunTask.class, tasks.get(0));
            assertTrue(tasks.get(0).isEnabled());
            assertTrue(BeforeRunTaskProvider.EP_NAME.getExtensionList().stream()
                           .anyMatch(p -> p.getId().equals(tasks.get(0).getProviderId())));

            assertEquals("Working directory must be specified",
                         assertThrows(RuntimeConfigurationError.class, a::checkConfiguration).getMessage());
            // A working directory of only blanks is rejected like an empty one.
            a.setWorkingDirectory(" ");
            assertThrows(RuntimeConfigurationError.class, a::checkConfiguration);

            // Every value differs from the form's defaults and the project's own.
            a.setPlatform(ReactNativePlatform.IOS);
            a.setOpenInWebBrowser(true);
            a.setBrowserId("firefox");
            a.setPackagerHost("127.0.0.2");
            a.setPackagerPort(9123);
            a.setArguments("--simulator \"iPhone 15\"");
            a.setNodePath(app.node("conf"));
            a.setReactNativePackagePath(app.dir.resolve("node_modules/react-native").toString());
            a.setNodeOptions("--inspect");
            a.setWorkingDirectory(app.dir.resolve("src").toString());
            a.setEnvData(EnvironmentVariablesData.create(Map.of("RN_TEST", "1"), false));
            // With the working directory set to an existing folder, every other value passes the
            // check.
            a.checkConfiguration();

            SettingsEditor<ReactNativeRunConfiguration> editor =
                (SettingsEditor<ReactNativeRunConfiguration>)a.getConfigurationEditor();
            // resetFrom fills the form from a and applyTo writes it into the fresh b, so any field
            // the form drops or changes makes the lists below differ.
            editor.resetFrom(a);
            ReactNativeRunConfiguration b = (ReactNativeRunConfiguration)app.settings("B").getConfiguration();
            editor.applyTo(b);
            assertEquals(values(a), values(b));
        }
    }

    /**
     * The list order matters for equals; the environment is compared as its map plus the
     * pass-parent flag.
     */
    private static List<Object> values(ReactNativeRunConfiguration c) {
        return List.of(c.getPlatform(), c.getOpenInWebBrowser(), c.getBrowserId(), c.getPackagerHost(), c.getPackagerPort(),
                       c.getArguments(), c.getNodePath(), c.getReactNativePackagePath(), c.getNodeOptions(),
                       c.getWorkingDirectory(), c.getEnvData().getEnvs(), c.getPassParentEnv());
    }

    // The wizard's configuration (blank interpreter and package) runs its state through the
    // default runner with the project's interpreter, and its console links file references.
    @Test
    void runStateOfWizardConfiguration() throws Exception {
        try (RnApp app = new RnApp("StateApp")) {
            RunnerAndConfigurationSettings s = new ReactNativeProjectGenerator()
                .createConfigurationSettings(app.project, "Android", LocalFileSystem.getInstance().findFileByNioFile(app.dir));
            ReactNativeRunConfiguration c = (ReactNativeRunConfiguration)s.getConfiguration();
            // The wizard leaves the interpreter path empty, and the run below still prints NODE
            // output through a real node.
            assertEquals("", c.getNodePath());
            // With the packager task off, only the run's own process writes to the console.
            c.getBeforeRunTasks().forEach(t -> t.setEnabled(false));
            c.setPlatform(ReactNativePlatform.IOS);
            c.setArguments("--mode \"Debug Build\"");
            c.setPackagerPort(app.port);
            // Expected parse: the double blank and trailing blank vanish and the quotes are
            // removed, giving ["--stack-size=900","--title=Rn app"].
            c.setNodeOptions("--stack-size=900  --title=\"Rn app\" "); // as typed, trailing blank included
            c.setEnvData(EnvironmentVariablesData.create(Map.of("RN_TEST", "1"), true));

            RunContentDescriptor d = ProgramRunnerUtil.executeConfiguration(s, DefaultRunExecutor.getRunExecutorInstance(), null)
                .get(60, TimeUnit.SECONDS);
            String out = RnApp.text(d, true);
            // For iOS the arguments start with run-ios and --no-packager, the user's quoted "Debug
            // Build" stays one argument, and --port with the configured port comes last.
            assertTrue(out.contains("SCRIPT " + app.dir.resolve("node_modules/react-native/cli.js")
                                    + " ARGS [\"run-ios\",\"--no-packager\",\"--mode\",\"Debug Build\",\"--port\",\"" + app.port
                                    + "\"] OPTS [\"--stack-size=900\",\"--title=Rn app\"]\nCWD " + app.dir
                                    + " ENV RN_TEST=1 "), out);
            // Each link becomes its text from the link start to the end of that line, followed by
            // the target file's path, line and column.
            List<String> links = ((ConsoleViewImpl)d.getExecutionConsole()).getHyperlinks().stream().map(r -> {
                OpenFileHyperlinkInfo info = (OpenFileHyperlinkInfo)r.getHyperlinkInfo();
                return out.substring(r.getHighlightStartOffset()).split("\n")[0] + " > " + info.getVirtualFile().getPath()
                       + ":" + info.getLine() + ":" + info.getColumn();
            }).toList();
            String src = app.dir.resolve("src") + "/App.";
            assertEquals(List.of("src/App.js:3:5) > " + src + "js:2:4", "./src/App.js:2:1 > " + src + "js:1:0",
                                 "src/App.tsx(4,7): error TS2322: x > " + src + "tsx:3:6"), links);
        }
    }
}
