/*
 * Builds a project folder with react-native, @react-native-community/cli and create-react-app
 * packages, plus global installs beside two fake Node.js interpreters, then drives
 * ReactNodePackageField on the Swing thread. openList opens the popup the way a user would and
 * renders every row to "item | text". The test checks the row order, the versions shown and the
 * empty-text hint for the npx field and the React Native field. It also checks that the "Select
 * package..." entry keeps the previous choice, that typed text is red when it names no package,
 * and that switching the interpreter swaps the global row.
 */
package com.obriro.react.node;

import static com.obriro.react.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleColoredComponent;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npx.NpxCommand;
import com.obriro.nodejs.boilerplate.npx.NpxPackageDescriptor;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.react.node.ui.ReactNodePackageEditor;
import com.obriro.react.node.ui.ReactNodePackageField;
import com.obriro.react.utils.ReactNativeUtil;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The package field's list, row versions, red text, hint and selection, on packages made here: the React Native
 * field (as in the packager dialog and the run configuration editor) and the wizard's npx field.
 */
class ReactNodePackageFieldTest {

    /**
     * Writes a package.json holding only a version and returns the folder, which is what the field
     * lists as the package path.
     */
    static Path pkg(Path dir, String version) throws Exception {
        write(dir.resolve("package.json"), "{\"version\": \"" + version + "\"}");
        return dir;
    }

    /** The list as it is when the user opens it, each row as "<presentable text> | <rendered text>". */
    static List<String> openList(ReactNodePackageField field) {
        JComboBox<NodePackageRef> combo = field.getChildComponent();
        // The popup-opening event is fired first, as the user's click would fire it, so the rows
        // read below are whatever the field shows at that point.
        combo.firePopupMenuWillBecomeVisible();
        List<String> rows = new ArrayList<>();
        // The renderer needs a JList argument; this throwaway list shares the combo's model.
        JList<NodePackageRef> list = new JList<>(combo.getModel());
        for (int i = 0; i < combo.getItemCount(); i++) {
            Component row = combo.getRenderer().getListCellRendererComponent(list, combo.getItemAt(i), i, false, false);
            // Example row: "npx create-react-app |npx create-react-app  7.7.7", with the item's
            // toString before the bar and the rendered text after it.
            rows.add(combo.getItemAt(i) + " |" + text(row));
        }
        return rows;
    }

    /**
     * A SimpleColoredComponent's toString gives its text fragments; any other container is walked
     * and its children's text concatenated, and a leaf that is neither adds nothing.
     */
    static String text(Component c) {
        if (c instanceof SimpleColoredComponent s) {
            return s.toString();
        }
        StringBuilder b = new StringBuilder();
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                b.append(text(child));
            }
        }
        return b.toString();
    }

    @Test
    void listsVersionsHintsColoursAndSelects() throws Exception {
        Path root = tempDir("rn-field");
        // The npx row later shows 7.7.7, the output given here for the first interpreter's folder.
        String node = nodeBin(root.resolve("g"), "echo 7.7.7").toString();
        // The global react-native sits under this interpreter's lib/node_modules and is listed
        // while node is selected.
        Path global = pkg(root.resolve("g/lib/node_modules/react-native"), "0.73.0");
        String node2 = nodeBin(root.resolve("g2"), null).toString();
        // The global react-native of the second interpreter, which only appears after the switch
        // at the end.
        Path global2 = pkg(root.resolve("g2/lib/node_modules/react-native"), "0.75.0");
        pkg(root.resolve("g/lib/node_modules/create-react-app"), "5.0.1");
        Path base = root.resolve("p");
        Path local = pkg(base.resolve("node_modules/react-native"), "0.74.1");
        Path cra = pkg(base.resolve("node_modules/create-react-app"), "5.1.0");
        // sub holds only an empty package.json; the cli package beneath it is expected in the
        // list.
        write(base.resolve("sub/package.json"), "{}");
        Path cli = pkg(base.resolve("sub/node_modules/@react-native-community/cli"), "13.6.0");
        Project project = openProject(base);
        // The package.json files the project knows of, as restored with the project.
        ReactPackageJsonFileManager.State known = new ReactPackageJsonFileManager.State();
        known.paths.add(base.resolve("sub/package.json").toString());
        ReactPackageJsonFileManager.getInstance(project).loadState(known);
        try {
            // Swing components are built and queried on the event thread, and invokeAndWait
            // rethrows a failed assertion wrapped in InvocationTargetException, so the test still
            // fails.
            SwingUtilities.invokeAndWait(() -> {
                NodeJsInterpreterField interpreter = new NodeJsInterpreterField(project);
                interpreter.setInterpreterRef(NodeJsInterpreterRef.create(node));

                // The wizard's field: the npx command first, showing npx's own version, then the installed packages.
                ReactNodePackageField npx = new ReactNodePackageField(new NpxPackageDescriptor(List.of("create-react-app"),
                        List.of(new NpxCommand("create-react-app"))), interpreter);
                List<String> rows = openList(npx);
                // Expected order: the npx command with npx's version, the project's
                // create-react-app 5.1.0, the global 5.0.1, then the "##Select package" entry,
                // rendered as "Select package...".
                assertEquals(List.of("npx create-react-app |npx create-react-app  7.7.7", cra + " |" + cra + "  5.1.0",
                        root.resolve("g/lib/node_modules/create-react-app") + " |" + root.resolve("g/lib/node_modules/create-react-app") + "  5.0.1",
                        "##Select package | Select package..."), rows);
                ReactNodePackageEditor npxEditor = (ReactNodePackageEditor) npx.getChildComponent().getEditor();
                assertEquals("Specify create-react-app package", npxEditor.getTextField().getEmptyText().getText());

                // The React Native field: both names, from the content root, a package.json folder, the global installs.
                ReactNodePackageField field = ReactNativeUtil.createReactNativePackageField(interpreter);
                JComboBox<NodePackageRef> combo = field.getChildComponent();
                // cli 13.6.0 from sub, the local react-native 0.74.1, then the global 0.73.0 of
                // node; the 0.75.0 install of node2 is absent while node is selected.
                assertEquals(List.of(cli + " |" + cli + "  13.6.0", local + " |" + local + "  0.74.1",
                        global + " |" + global + "  0.73.0", "##Select package | Select package..."), openList(field));
                ReactNodePackageEditor editor = (ReactNodePackageEditor) combo.getEditor();
                assertEquals("Specify @react-native-community/cli or react-native package",
                        editor.getTextField().getEmptyText().getText());

                // "Select package..." keeps the previous choice (the folder chooser gives nothing here).
                field.setSelected(new NodePackage(local.toString()));
                // Choosing the entry opens the folder chooser, which gives nothing here, so the
                // selected item reverts to the local package.
                combo.setSelectedItem(ReactNodePackageField.SELECT_PACKAGE);
                assertEquals(NodePackageRef.create(new NodePackage(local.toString())), combo.getSelectedItem());

                // Typed text counts, and is red unless it names an existing package.
                editor.getTextField().setText(root.resolve("nothing").toString());
                assertEquals(JBColor.red, editor.getTextField().getForeground());
                // An existing package path clears the red, and getSelected follows the typed text
                // rather than the list.
                editor.getTextField().setText(global.toString());
                assertNotEquals(JBColor.red, editor.getTextField().getForeground());
                assertEquals(new NodePackage(global.toString()), field.getSelected());

                // Another interpreter: the list offers its global install instead.
                interpreter.setInterpreterRef(NodeJsInterpreterRef.create(node2));
                // Index 2 is the global slot after cli and the local package, now filled from
                // node2's install.
                assertEquals(global2 + " |" + global2 + "  0.75.0", openList(field).get(2));
            });
        } finally {
            // The project is closed even when an assertion inside the Swing block failed.
            ProjectManager.getInstance().closeAndDispose(project);
        }
    }
}
