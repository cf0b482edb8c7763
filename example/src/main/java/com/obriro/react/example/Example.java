/*
 * Drives the React project wizard and the React Native run configuration from the command line,
 * doing what a user would do in the IDE's dialogs. main picks a subcommand by the first argument
 * and exits with the int it returns: 0 for success, 1 for failure, 2 for usage. Every subcommand
 * reads named options from the shared static args through opt and flag. new and show build the
 * wizard chain and pick a template step. run and show open the folder as a project, add a fresh
 * React Native configuration, and fill its editor by label lookups before applying it. Every wait
 * goes through await, which polls while pumping the event queue.
 */
package com.obriro.react.example;

import com.intellij.execution.*;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.*;
import com.intellij.ide.util.projectWizard.*;
import com.intellij.ide.wizard.*;
import com.intellij.notification.Notification;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.*;
import com.intellij.openapi.roots.*;
import com.intellij.openapi.ui.*;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.platform.*;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.react.node.ui.ReactNodePackageField;
import com.obriro.react.reactnative.runconfig.*;
import com.obriro.react.reactnative.runconfig.packager.*;
import com.obriro.react.wizard.AllReactProjectModuleBuilder;
import java.awt.*;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.*;

/** Plays the IDE user's part (README, "Example"): builders, new, run, show. */
public final class Example {
    /**
     * All command-line arguments, set once by main before any subcommand runs, so that opt and
     * flag can find options anywhere after the subcommand.
     */
    static List<String> args;

    public static void main(String[] a) throws Exception {
        args = List.of(a);
        int n = a.length;
        // With no arguments the key is the empty string, which falls to default and prints usage.
        // Each case checks the positional count it needs: "new react ./app" has n = 3 and runs
        // create, while "new react" has n = 2 and gets usage.
        System.exit(switch (n == 0 ? "" : a[0]) {
            case "builders" -> builders();
            case "new" -> n > 2 ? create(a[1], path(a[2])) : usage();
            case "run" -> n > 1 ? run(path(a[1])) : usage();
            case "show" -> n > 1 ? show(a[1]) : usage();
            default -> usage();
        });
    }

    static int usage() {
        out("usage: builders | new <template> <folder> [...] | run <folder> [...] | show <screen> (README)");
        // Status 2 keeps a usage error apart from status 1, which means a command ran and failed.
        return 2;
    }

    static int builders() {
        // For a builder that adapts a multi-template web wizard, the line also lists that wizard's
        // template names; other builders get only name, id, weight and availability.
        for (var b : ModuleBuilder.EP_NAME.getExtensionList())
            out("builder " + b.getPresentableName() + " (" + b.getBuilderId() + ", weight " + b.getWeight() + "): available " + b.isAvailable()
                + (b instanceof GeneratorNewProjectWizardBuilderAdapter g && g.getWizard() instanceof MultiWebTemplateNewProjectWizard w
                   ? ", templates " + w.getTemplates().stream().map(WebProjectTemplate::getName).toList() : ""));
        // Templates are created from a context with no project; each template reports availability
        // through its own module builder.
        for (var f : ProjectTemplatesFactory.EP_NAME.getExtensionList())
            for (var g : f.getGroups())
                for (var t : f.createTemplates(g, new WizardContext(null, null)))
                    out("template " + g + "/" + t.getName() + " (" + t.getDescription() + "): available " + t.createModuleBuilder().isAvailable());
        return 0;
    }

    /**
     * Builds the chain for the folder, fills the chosen template's form from options, validates
     * it, then opens the folder and lets the chain set up the project.
     */
    static int create(String name, String folder) throws Exception {
        var chain = chain(folder);
        var step = template(chain, name);
        // Items map to options by type: a checkbox to --typescript, the interpreter field to
        // --interpreter, the package field to --package, anything else to --version. An absent
        // option gives null, and fill then leaves the item at its default.
        for (var c : step.createForm().getItems())
            fill(c, c instanceof JCheckBox ? flag("--typescript")
                    : opt(c instanceof NodeJsInterpreterField ? "--interpreter" : c instanceof ReactNodePackageField ? "--package" : "--version"));
        // Validation runs before the project is opened or set up, so an invalid form ends with
        // status 1 and nothing is generated.
        var error = step.getPeer().validate();
        if (error != null) {
            out(error.message);
            return 1;
        }
        var p = open(folder);
        chain.setupProject(p);
        var runs = RunManager.getInstance(p);
        // Waits up to 1800 seconds until some run's process has terminated or any notification has
        // been shown, whichever comes first.
        await(1800, () -> RunContentManager.getInstance(p).getAllDescriptors().stream().anyMatch(d -> d.getProcessHandler().isProcessTerminated())
                          || !Notification.getShown().isEmpty());
        // Then up to 60 seconds for a selected run configuration, again cut short by a
        // notification.
        await(60, () -> runs.getSelectedConfiguration() != null || !Notification.getShown().isEmpty());
        // Lists every run configuration with its type, starring the selected one.
        for (var s : runs.getAllSettings())
            out((s == runs.getSelectedConfiguration() ? "* " : "  ") + s.getName() + " (" + s.getConfiguration().getType().getDisplayName() + ")");
        for (var m : ModuleManager.getInstance(p).getModules())
            for (var e : ModuleRootManager.getInstance(m).getContentEntries())
                e.getExcludeFolderUrls().forEach(u -> out("excluded " + u));
        var sdk = ProjectRootManager.getInstance(p).getProjectSdk();
        out("project SDK: " + (sdk == null ? "none" : sdk.getName()));
        ProjectManager.getInstance().closeAndDispose(p);
        // Any notification shown during the whole run makes the status 1.
        return Notification.getShown().isEmpty() ? 0 : 1;
    }

    /**
     * Opens the folder, adds a React Native configuration, fills its editor from options, then
     * executes it and returns the app process's exit code.
     */
    static int run(String folder) throws Exception {
        var p = open(folder);
        var s = settings(p);
        var conf = (ReactNativeRunConfiguration) s.getConfiguration();
        var editor = editor(conf);
        var form = editor.getComponent();
        // Each pair is an option name and the text of the label in front of its field; with next =
        // 1, find returns the component that follows the label.
        for (var o : new String[][]{{"--arguments", "Arguments:"}, {"--host", "Host:"}, {"--port", "Port:"},
                {"--interpreter", "Node interpreter:"}, {"--package", "React Native:"}})
            fill(find(form, o[1], 1), opt(o[0]));
        // Found by the checkbox's own text (next = 0); flag gives "" when present, which selects
        // it, and null when absent, which leaves it alone.
        fill(find(form, "Open in web browser", 0), flag("--open-browser"));
        // The --platform value is itself a button's text; fill ignores the value for buttons and
        // only selects the button.
        if (opt("--platform") != null) fill(find(form, opt("--platform"), 0), "");
        var dir = (TextFieldWithBrowseButton) find(form, "Working directory:", 1);
        // A blank working directory falls back to the absolute project folder.
        if (dir.getText().isBlank()) dir.setText(folder);
        // Writes the form back to the configuration; without it the filled values would stay only
        // in the editor.
        editor.applyTo(conf);
        boolean debug = flag("--debug") != null;
        Executor executor = debug ? DefaultDebugExecutor.getDebugExecutorInstance() : DefaultRunExecutor.getRunExecutorInstance();
        // Stays 1 when execution throws, so a failed start returns status 1.
        int code = 1;
        try {
            var app = ProgramRunnerUtil.executeConfiguration(s, executor).get();
            // Waits for every run's process except the one whose descriptor is named "Metro",
            // which is never awaited.
            for (var d : RunContentManager.getInstance(p).getAllDescriptors())
                if (!d.getDisplayName().equals("Metro")) d.getProcessHandler().waitFor();
            code = app.getProcessHandler().getExitCode();
            // In debug mode, gives a tool-window balloon up to 10 seconds to appear before the
            // project closes.
            if (debug) await(10, () -> !ToolWindowManager.getInstance(p).getBalloons().isEmpty());
        } catch (java.util.concurrent.ExecutionException e) {
            // Only the cause's message is printed; the status stays 1.
            out(e.getCause().getMessage());
        }
        ProjectManager.getInstance().closeAndDispose(p);
        return code;
    }

    /**
     * Any screen other than "editor" or "packager" is taken as a template name, and that
     * template's form is shown; this needs a display.
     */
    static int show(String screen) throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            out("show needs a display");
            return 1;
        }
        // The current working directory serves as the project folder.
        String dir = path(".");
        if (!screen.equals("editor") && !screen.equals("packager")) {
            var step = template(chain(dir), screen);
            DialogWrapper.showPanel(step.getTemplate().getName(), step.createForm());
            return 0;
        }
        var s = settings(open(dir));
        var conf = (ReactNativeRunConfiguration) s.getConfiguration();
        if (screen.equals("editor")) DialogWrapper.showPanel(s.getName(), editor(conf).getComponent());
        else BeforeRunTaskProvider.EP_NAME.findExtension(ReactNativePackagerBeforeRunTaskProvider.class)
            .configureTask(DataContext.EMPTY_CONTEXT, conf, (ReactNativePackagerBeforeRunTask) conf.getBeforeRunTasks().get(0));
        return 0;
    }

    static Project open(String folder) {
        return ProjectManager.getInstance().loadAndOpenProject(folder);
    }

    static NewProjectWizardStep chain(String folder) {
        var context = new WizardContext(null, null);
        context.setProjectFileDirectory(folder);
        // The returned step is a chain whose last substep holds the template choice, which
        // template reads.
        return ModuleBuilder.EP_NAME.findExtension(AllReactProjectModuleBuilder.class).getWizard().createStep(context);
    }

    /** The template by its name, also written as react, next, react-native. */
    static WebTemplateProjectWizardStep<?> template(NewProjectWizardStep chain, String name) {
        // The chain's last step is the template choice, holding one substep per template.
        var choice = (MultiWebTemplateNewProjectWizard.TemplateStep) ((NewProjectWizardChainStep<?>) chain).getSteps().getLast();
        for (var t : choice.getSteps())
            if (t.getTemplate().getName().toLowerCase().replace(' ', '-').replace(".js", "").equals(name)) name = t.getTemplate().getName();
        var step = WebTemplateProjectWizardStep.find(chain, name);
        // An unknown template ends the whole process with status 2 instead of returning.
        if (step == null) System.exit(usage());
        return step;
    }

    static RunnerAndConfigurationSettings settings(Project p) {
        var type = ConfigurationTypeUtil.findConfigurationType(ReactNativeRunConfigurationType.class);
        var runs = RunManager.getInstance(p);
        // Uses the type's first factory and its display name; each call registers one more
        // configuration.
        var s = runs.createConfiguration(type.getDisplayName(), type.getConfigurationFactories()[0]);
        runs.addConfiguration(s);
        return s;
    }

    @SuppressWarnings("unchecked")
    static SettingsEditor<ReactNativeRunConfiguration> editor(ReactNativeRunConfiguration conf) {
        // resetFrom loads the configuration's current values, so fill changes only the fields it
        // is given.
        var editor = (SettingsEditor<ReactNativeRunConfiguration>) conf.getConfigurationEditor();
        editor.resetFrom(conf);
        return editor;
    }

    /** Sets the field as a user would; a package after the field's own pick, as the folder chooser gives it. */
    static void fill(Component c, String v) throws Exception {
        // The wait comes before the null check, so even an unset package field has settled before
        // the form is validated or applied.
        if (c instanceof ReactNodePackageField f) await(30, f::isEnabled);
        if (v == null) return;
        // Paths become absolute and normalized: run from /work/app, "../rn" becomes "/work/rn".
        if (c instanceof ReactNodePackageField f) f.setSelectedRef(f.getPackageDescriptor().createPackageRef(path(v)));
        else if (c instanceof NodeJsInterpreterField f) f.setInterpreterRef(NodeJsInterpreterRef.create(path(v)));
        else if (c instanceof JComboBox<?> b) b.setSelectedItem(v);
        else if (c instanceof JSpinner b) b.setValue(Integer.valueOf(v));
        else if (c instanceof JTextField t) t.setText(v);
        else ((AbstractButton) c).setSelected(true);
    }

    /** The button with this text (next = 0), or the component after the label with this text (next = 1). */
    static Component find(Container c, String text, int next) {
        var all = c.getComponents();
        for (int i = 0; i < all.length; i++) {
            // A match returns the sibling at i + next within the same container.
            if (all[i] instanceof JLabel l && text.equals(l.getText()) || all[i] instanceof AbstractButton b && text.equals(b.getText())) return all[i + next];
            // Searches depth first, so the first match in component order wins.
            if (all[i] instanceof Container k && find(k, text, next) instanceof Component r) return r;
        }
        return null;
    }

    static void await(int seconds, BooleanSupplier done) throws Exception {
        // Polls every 100 ms until done is true or time runs out. Each round runs an empty task on
        // the event thread with invokeAndWait, so pending UI events are handled between checks. A
        // timeout returns silently, and callers check the outcome themselves.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(100))
            SwingUtilities.invokeAndWait(() -> { });
    }

    static String opt(String name) {
        int i = args.indexOf(name);
        // i > 0 because index 0 is the subcommand; the first occurrence wins, and a name with no
        // value after it gives null.
        return i > 0 && i + 1 < args.size() ? args.get(i + 1) : null;
    }

    static String flag(String name) {
        // Returns "" when present and null when absent, matching fill, where null means leave the
        // field untouched.
        return args.contains(name) ? "" : null;
    }

    static String path(String p) {
        // Relative paths resolve against the process's working directory.
        return Path.of(p).toAbsolutePath().normalize().toString();
    }

    static void out(Object o) {
        System.out.println(o);
    }
}
