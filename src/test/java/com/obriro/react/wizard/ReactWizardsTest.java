/*
 * Drives the React, Next.js and React Native New Project wizards as the IDE would. Each case
 * builds the step chain for a target folder and fills the interpreter and package fields. It then
 * validates, opens a project in that folder and calls setupProject. Finally it checks the
 * generator's recorded arguments, the console text, the excluded folders, the project SDK and the
 * one selected run configuration. The generators are fake: createReactApp writes a
 * create-react-app package whose index.js saves its arguments to args.json, and FAKE_NPX goes to
 * TestSupport.nodeBin so that an npx beside the chosen node writes its arguments to npx-args.
 * Results of setup are awaited with TestSupport.waitFor before they are checked, and every project
 * opened through open is closed after the test.
 */
package com.obriro.react.wizard;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.ide.util.projectWizard.WebTemplateProjectWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.GeneratorNewProjectWizard;
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter;
import com.intellij.ide.wizard.NewProjectWizardChainStep;
import com.intellij.ide.wizard.NewProjectWizardStep;
import com.intellij.notification.Notification;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;
import com.obriro.nodejs.npm.run.NpmRunConfiguration;
import com.obriro.nodejs.settings.ui.NodeComboBoxEditor;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.react.ReactIcons;
import com.obriro.react.TestSupport;
import com.obriro.react.node.ui.ReactNodePackageField;
import com.obriro.react.node.ui.VersionSelectorField;
import com.obriro.react.reactjs.wizard.ReactProjectGenerator;
import com.obriro.react.reactnative.runconfig.ReactNativeRunConfiguration;
import com.obriro.react.reactnative.wizard.ReactNativeModuleBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The New Project wizards driven as the IDE drives them, on fake generators made here.
 */
class ReactWizardsTest {
    /** Records its arguments; writes a package.json, or for the React Native CLI the app under <name>/. */
    private static final String FAKE_NPX = """
        printf '%s\\n' "$@" > npx-args
        echo "fake npx $*"
        if [ "$2" = @react-native-community/cli ]; then
          mkdir -p "$4/android" "$4/ios" && echo '{"name":"app"}' > "$4/package.json"
        else echo '{}' > package.json; fi
        """;

    /**
     * Filled only by open, so both generate and the failure case are covered by the cleanup below.
     */
    private final List<Project> projects = new ArrayList<>();

    @AfterEach
    void closeProjects() {
        // Runs after failed tests too, so a project left open when an assertion throws is still
        // disposed.
        projects.forEach(ProjectManager.getInstance()::closeAndDispose);
    }

    /** The React wizard through ReactNewProjectWizard (behind the licence check) on create-react-app package folders. */
    @Test
    void reactWizardWithPackageFolder() throws Exception {
        Path tmp = TestSupport.tempDir("react-wizard");
        // No npx script is passed here, unlike the npx test, so create-react-app is reached only
        // through the package folders typed into the form.
        String node = TestSupport.nodeBin(tmp, null).toString();
        // The 3.2.0 package makes the wizard ask for TypeScript through --typescript, and its
        // script prints to the console and exits with 3, which the failure notification must
        // report.
        Path old = createReactApp(tmp.resolve("old-cra"), "3.2.0", "console.error('cannot create here'); process.exit(3);");
        // The 5.0.1 package gets --template typescript instead and exits normally, so setup goes
        // on to the run configuration.
        Path cra = createReactApp(tmp.resolve("cra"), "5.0.1", "console.log('Happy hacking!');");
        ProjectJdkTable table = ProjectJdkTable.getInstance();
        // A JDK becomes the project SDK before setup: the failed run must leave it in place, and
        // the successful one must replace it with the Node.js SDK.
        Sdk jdk = table.createSdk("jdk", () -> "JavaSDK", "/opt/jdk");
        table.addJdk(jdk);
        ReactNewProjectWizard wizard = new ReactNewProjectWizard(new ReactProjectGenerator());

        // The form's messages, then an old create-react-app (TypeScript through --typescript) that fails.
        Path first = tmp.resolve("first");
        NewProjectWizardStep chain = wizard.createStep(context(first));
        assertTrue(((NewProjectWizardChainStep<?>)chain).getSteps().stream().anyMatch(SetupProjectSdkStep.class::isInstance));
        // A null name takes the chain's only template step; the Next.js case below names its
        // template.
        WebTemplateProjectWizardStep<?> step = WebTemplateProjectWizardStep.find(chain, null);
        List<JComponent> form = form(step);
        // An empty interpreter is reported before anything about the package, and a null package
        // leaves that field as it is.
        type(form, "", null);
        assertEquals("Node.js interpreter is not specified", step.getPeer().validate().message);
        // A folder that does not exist fails validation, and the message carries the full path.
        type(form, node, tmp.resolve("missing").toString());
        assertEquals("create-react-app not found: " + tmp.resolve("missing"), step.getPeer().validate().message);
        type(form, node, old.toString());
        ((JCheckBox)form.get(2)).setSelected(true);
        assertNull(step.getPeer().validate());
        // The failure is read as the first notification after this count, so notifications shown
        // earlier are not mistaken for it.
        int shown = Notification.getShown().size();
        // Opened directly rather than through generate, because generate waits for a selected run
        // configuration that a failed generation never creates.
        Project project = open(first);
        ProjectRootManager.getInstance(project).setProjectSdk(jdk);
        chain.setupProject(project);
        TestSupport.waitFor("the failure", () -> Notification.getShown().size() > shown);
        assertEquals("The generator exited with code 3", Notification.getShown().get(shown).getContent());
        // index.js writes args.json into its working folder, which is the project folder; "." asks
        // for generation in place.
        assertEquals("[\".\",\"--typescript\"]", Files.readString(first.resolve("args.json")));
        assertTrue(console(project).contains("cannot create here"));
        // After the failure there is no run configuration, no excluded folder, and the SDK is
        // still the JDK.
        assertEquals(List.of(), RunManager.getInstance(project).getAllSettings());
        assertEquals(List.of(), excluded(project));
        assertSame(jdk, ProjectRootManager.getInstance(project).getProjectSdk());

        // A current create-react-app: --template typescript, build/ excluded, "npm start" selected, the SDK set
        // (Node.js before an earlier TypeScript SDK).
        table.addJdk(table.createSdk("ts", () -> "TypeScript", "/opt/ts"));
        Sdk nodeSdk = table.createSdk("node", () -> "Node.js", "/opt/node");
        table.addJdk(nodeSdk);
        Path app = tmp.resolve("app");
        chain = wizard.createStep(context(app));
        step = WebTemplateProjectWizardStep.find(chain, null);
        form = form(step);
        type(form, node, cra.toString());
        ((JCheckBox)form.get(2)).setSelected(true);
        assertNull(step.getPeer().validate());
        // generate returns only once a run configuration is selected, so the checks below see the
        // finished setup.
        project = generate(chain, app);
        assertEquals("[\".\",\"--template\",\"typescript\"]", Files.readString(app.resolve("args.json")));
        assertTrue(console(project).contains("Happy hacking!"));
        assertEquals(List.of(url(app, "build")), excluded(project));
        // selected also asserts that this is the only configuration, so a duplicate "npm start"
        // would fail here.
        NpmRunConfiguration npm = (NpmRunConfiguration)selected(project, "npm start").getConfiguration();
        assertEquals("start", npm.getCommand());
        assertEquals(app.toString(), npm.getWorkingDirectory());
        assertSame(nodeSdk, ProjectRootManager.getInstance(project).getProjectSdk());
    }

    /** The wizards on the npx path (a fake npx next to the chosen node) through plugin.xml's builders and templates. */
    @Test
    void npxGeneratorsThroughAllReactAndTemplates() throws Exception {
        List<ModuleBuilder> builders = ModuleBuilder.EP_NAME.getExtensionList();
        ModuleBuilder allReact = builder(builders, AllReactProjectModuleBuilder.class);
        assertTrue(allReact.isAvailable());
        // Only the combined builder is offered in the wizard; the React and React Native builders
        // are registered but not available.
        assertFalse(builder(builders, ReactModuleBuilder.class).isAvailable());
        assertFalse(builder(builders, ReactNativeModuleBuilder.class).isAvailable());
        assertEquals(1630, allReact.getWeight());
        assertEquals("React", allReact.getPresentableName());
        assertSame(ReactIcons.REACT, allReact.getNodeIcon());
        GeneratorNewProjectWizard allWizard = ((GeneratorNewProjectWizardBuilderAdapter)allReact).getWizard();
        // The combined wizard lists three templates, and the factory below offers only two,
        // without Next.js.
        assertEquals(List.of("React", "Next.js", "React Native"),
                     ((AllReactProjectWizard)allWizard).getTemplates().stream().map(WebProjectTemplate::getName).toList());

        ProjectTemplatesFactory factory = ProjectTemplatesFactory.EP_NAME.getExtensionList().stream()
            .filter(ReactProjectTemplatesFactory.class::isInstance).findFirst().orElseThrow();
        // The factory's first group is used, with a WizardContext that has no project.
        ProjectTemplate[] templates = factory.createTemplates(factory.getGroups()[0], new WizardContext(null, null));
        assertEquals(List.of("React", "React Native"), Arrays.stream(templates).map(ProjectTemplate::getName).toList());

        Path tmp = TestSupport.tempDir("npx-wizards");
        // With FAKE_NPX, the npx next to this node records every argument on its own line, so the
        // npx-args lines can be compared with a list.
        String node = TestSupport.nodeBin(tmp, FAKE_NPX).toString();

        // React from the templates factory, JavaScript, with the preferred package "npx create-react-app".
        Path react = tmp.resolve("react");
        NewProjectWizardStep chain = wizard(templates[0]).createStep(context(react));
        List<JComponent> form = form(WebTemplateProjectWizardStep.find(chain, null));
        // The preferred package is already chosen, so type is called with a null package and the
        // field keeps it.
        assertEquals("npx create-react-app", ((ReactNodePackageField)form.get(1)).getSelectedRef().getPresentableText());
        type(form, node, null);
        Project project = generate(chain, react);
        // The second argument is create-react-app, not the React Native CLI, so the fake npx takes
        // its else branch and writes a {} package.json.
        assertEquals(List.of("--yes", "create-react-app", ".", "--javascript"), Files.readAllLines(react.resolve("npx-args")));
        assertTrue(console(project).contains("fake npx --yes create-react-app"));
        assertEquals(List.of(url(react, "build")), excluded(project));
        selected(project, "npm start");

        // Next.js from the All React wizard, TypeScript, the first version ("latest") preselected.
        Path next = tmp.resolve("next");
        chain = allWizard.createStep(context(next));
        // In this form, index 2 holds the version selector and index 3 the checkbox, unlike the
        // React form, where index 2 is the checkbox.
        form = form(WebTemplateProjectWizardStep.find(chain, "Next.js"));
        assertEquals("latest", ((VersionSelectorField)form.get(2)).getSelectedVersion());
        type(form, node, null);
        ((JCheckBox)form.get(3)).setSelected(true);
        project = generate(chain, next);
        assertEquals(List.of("--yes", "create-next-app@latest", ".", "--yes"), Files.readAllLines(next.resolve("npx-args")));
        assertEquals(List.of(url(next, "build")), excluded(project));
        selected(project, "npm start");

        // React Native from the templates factory: "0.74.0" preselected, the app lifted into the project folder.
        Path native_ = tmp.resolve("AwesomeApp");
        // The folder name becomes the app name passed to init.
        chain = wizard(templates[1]).createStep(context(native_));
        form = form(WebTemplateProjectWizardStep.find(chain, null));
        assertEquals("0.74.0", ((VersionSelectorField)form.get(2)).getSelectedVersion());
        type(form, node, null);
        project = generate(chain, native_);
        // Here the second argument is the React Native CLI, so the fake npx creates the app under
        // its fourth argument, AwesomeApp/, inside the project folder.
        assertEquals(List.of("--yes", "@react-native-community/cli", "init", "AwesomeApp", "--version", "0.74.0"),
                     Files.readAllLines(native_.resolve("npx-args")));
        assertTrue(Files.isRegularFile(native_.resolve("package.json")) && Files.isDirectory(native_.resolve("android")));
        // The nested AwesomeApp folder must be gone once its contents are moved up into the
        // project folder.
        assertFalse(Files.exists(native_.resolve("AwesomeApp")));
        // The exclusions are build, android and ios, in that order, all directly under the project
        // folder.
        assertEquals(List.of(url(native_, "build"), url(native_, "android"), url(native_, "ios")), excluded(project));
        RunnerAndConfigurationSettings android = selected(project, "Android");
        // The React Native run configuration runs in the project folder, not in the nested folder
        // where the CLI created the app.
        assertEquals(native_.toString(), ((ReactNativeRunConfiguration)android.getConfiguration()).getWorkingDirectory());
    }

    private static Path createReactApp(Path dir, String version, String js) throws Exception {
        // The bin entry names index.js, which is what the wizard starts as the create-react-app
        // command.
        TestSupport.write(dir.resolve("package.json"), """
            {"name": "create-react-app", "version": "%s", "bin": {"create-react-app": "./index.js"}}""".formatted(version));
        // argv.slice(2) drops node's path and the script's path, so only the wizard's arguments
        // reach args.json, for example [".","--template","typescript"].
        TestSupport.write(dir.resolve("index.js"),
                          "require('fs').writeFileSync('args.json', JSON.stringify(process.argv.slice(2)));\n" + js);
        return dir;
    }

    private static WizardContext context(Path dir) {
        // Only the project folder is set on the context; the steps use it as the target of
        // generation.
        WizardContext context = new WizardContext(null, null);
        context.setProjectFileDirectory(dir.toString());
        return context;
    }

    private static GeneratorNewProjectWizard wizard(ProjectTemplate template) {
        // The cast fails with ClassCastException if a template's module builder is not the
        // generator adapter.
        return ((GeneratorNewProjectWizardBuilderAdapter)template.createModuleBuilder()).getWizard();
    }

    private static ModuleBuilder builder(List<ModuleBuilder> builders, Class<?> type) {
        // orElseThrow fails the test when no registered builder has the given class.
        return builders.stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    /** The form as the wizard shows it, once the package field has its preferred package. */
    private static List<JComponent> form(WebTemplateProjectWizardStep<?> step) throws Exception {
        List<JComponent> items = step.createForm().getItems();
        // Item 1, the package field, becomes enabled only after its preferred package has been
        // loaded; before that, its selection and validation would not yet be final.
        TestSupport.waitFor("the preferred package", items.get(1)::isEnabled);
        return items;
    }

    /** Types the interpreter and (unless null) the package into their fields. */
    private static void type(List<JComponent> form, String node, String pkg) {
        // Item 0 is the interpreter field, and the text goes into its combo box editor as if
        // typed.
        NodeJsInterpreterField interpreter = (NodeJsInterpreterField)form.get(0);
        ((JTextComponent)interpreter.getChildComponent().getEditor().getEditorComponent()).setText(node);
        if (pkg != null) {
            // Item 1 is the package field; the text goes into its editor's text field, for a path
            // such as a create-react-app folder.
            ReactNodePackageField field = (ReactNodePackageField)form.get(1);
            ((NodeComboBoxEditor<?>)field.getChildComponent().getEditor()).getTextField().setText(pkg);
        }
    }

    private Project open(Path dir) {
        Project project = TestSupport.openProject(dir);
        projects.add(project);
        return project;
    }

    private Project generate(NewProjectWizardStep chain, Path dir) throws Exception {
        Project project = open(dir);
        // Setup finishes later; a selected run configuration is the sign that generation succeeded
        // and setup completed.
        chain.setupProject(project);
        TestSupport.waitFor("the run configuration", () -> RunManager.getInstance(project).getSelectedConfiguration() != null);
        return project;
    }

    private static RunnerAndConfigurationSettings selected(Project project, String name) {
        RunManager runManager = RunManager.getInstance(project);
        // Comparing with a one-element list checks at once that a configuration is selected and
        // that it is the only one.
        assertEquals(List.of(runManager.getSelectedConfiguration()), runManager.getAllSettings());
        assertEquals(name, runManager.getSelectedConfiguration().getName());
        return runManager.getSelectedConfiguration();
    }

    private static String console(Project project) {
        // The first run content descriptor is the generator's run, and its console text holds what
        // the generator printed.
        return ((ConsoleViewImpl)RunContentManager.getInstance(project).getAllDescriptors().get(0).getExecutionConsole()).getText();
    }

    private static List<String> excluded(Project project) {
        // The project's first module and its first content entry are read; the wizards are
        // expected to create exactly one module.
        return ModuleRootManager.getInstance(ModuleManager.getInstance(project).getModules()[0]).getContentEntries()[0]
            .getExcludeFolderUrls();
    }

    private static String url(Path dir, String child) {
        return "file://" + dir + "/" + child;
    }
}
