/*
 * Editable combo box of node executable paths with a browse button. The typed or selected text is
 * read as a NodeJsInterpreterRef. Selection changes, typing and browsing all lead to
 * fireIfChanged, which compares the current ref with the last one reported. Only on a real change
 * does it resolve the interpreter and notify listeners. setInterpreterRef lists a new path before
 * selecting it and suppresses notification until both editor updates are done.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.DocumentAdapter;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses a local node executable: an editable list of the detected interpreters plus a browse button.
 */
public class NodeJsInterpreterField extends NodeComponentPanel<ComboBox<String>> {
    private final Project project;
    /**
     * Copy-on-write, so a listener added or removed during notification does not disturb the loop
     * in progress.
     */
    private final List<NodeJsInterpreterChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Last ref reported to listeners, which stops selecting or retyping the same path from firing
     * again.
     */
    private NodeJsInterpreterRef lastRef;
    /**
     * True while setInterpreterRef updates the selection and editor, so their intermediate events
     * are not reported.
     */
    private boolean settingRef;

    public NodeJsInterpreterField(@NotNull Project project) {
        super(new ComboBox<>());
        this.project = project;
        ComboBox<String> comboBox = getChildComponent();
        comboBox.setEditable(true);
        // The node that NodeUtil returns from PATH, if any, becomes the first list entry.
        NodePackage node = NodeUtil.findLocalBinaryFilePackageInPath("node");
        if (node != null) {
            comboBox.addItem(node.getSystemDependentPath());
        }
        // Baseline taken before the listeners are added, so the initial contents are never
        // reported as a change.
        lastRef = getInterpreterRef();
        // Selecting from the list, or confirming typed text, fires here.
        comboBox.addActionListener(e -> fireIfChanged());
        Component editor = comboBox.getEditor().getEditorComponent();
        // Typed text fires on every edit, but only when the editor component is a text component.
        if (editor instanceof JTextComponent) {
            ((JTextComponent)editor).getDocument().addDocumentListener(new DocumentAdapter() {
                @Override
                protected void textChanged(@NotNull DocumentEvent e) {
                    fireIfChanged();
                }
            });
        }
        // The browse button picks a single file, not a jar, and reads and writes the field through
        // the accessor below.
        addBrowseFolderListener(project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor(),
                                new TextComponentAccessor<ComboBox<String>>() {
                                    @Override
                                    public String getText(ComboBox<String> component) {
                                        // The chooser opens at the current trimmed path.
                                        return getInterpreterRef().getReferenceName();
                                    }

                                    @Override
                                    public void setText(ComboBox<String> component, @NotNull String text) {
                                        // A chosen file goes through setInterpreterRef, so it is
                                        // listed, selected and reported like any other change.
                                        setInterpreterRef(NodeJsInterpreterRef.create(text));
                                    }
                                });
    }

    @NotNull
    @NlsContexts.Label
    public static String getLabelTextForComponent() {
        return NodeJsBundle.message("node.interpreter.label");
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    /**
     * A path ref for the typed or selected executable.
     */
    @NotNull
    public NodeJsInterpreterRef getInterpreterRef() {
        ComboBox<String> comboBox = getChildComponent();
        // For an editable box the editor's item holds the typed text, which may not yet be the
        // selected item.
        Object item = comboBox.isEditable() ? comboBox.getEditor().getItem() : comboBox.getSelectedItem();
        return NodeJsInterpreterRef.create(item != null ? item.toString() : null);
    }

    public void setInterpreterRef(@NotNull NodeJsInterpreterRef ref) {
        ComboBox<String> comboBox = getChildComponent();
        // Shown with the platform separator, e.g. "C:/n/node.exe" appears as "C:\n\node.exe" on
        // Windows.
        String path = ref.getReferenceName().replace('/', File.separatorChar);
        // An empty path counts as listed, so it is never added as a blank entry; a path already in
        // the list is not added twice.
        boolean listed = path.isEmpty();
        for (int i = 0; i < comboBox.getItemCount() && !listed; i++) {
            listed = path.equals(comboBox.getItemAt(i));
        }
        if (!listed) {
            comboBox.addItem(path);
        }
        // Set around both calls because each may raise its own event with half-updated state.
        settingRef = true;
        try {
            comboBox.setSelectedItem(path);
            comboBox.getEditor().setItem(path);
        } finally {
            settingRef = false;
        }
        // A single check after both updates; nothing is reported when the path equals the last
        // reported one.
        fireIfChanged();
    }

    // Unannotated on purpose: may be null, and a Kotlin caller passes it to a non-null parameter.
    public NodeJsInterpreter getInterpreter() {
        return getInterpreterRef().resolve(project);
    }

    public void addChangeListener(@NotNull NodeJsInterpreterChangeListener listener) {
        listeners.add(listener);
    }

    private void fireIfChanged() {
        NodeJsInterpreterRef ref = getInterpreterRef();
        // Skipped while setInterpreterRef is mid-update, and whenever the trimmed path is
        // unchanged.
        if (!settingRef && !ref.equals(lastRef)) {
            lastRef = ref;
            // Resolved once and shared with all listeners; an empty path gives them null.
            NodeJsInterpreter interpreter = ref.resolve(project);
            for (NodeJsInterpreterChangeListener listener : listeners) {
                listener.interpreterChanged(interpreter);
            }
        }
    }
}
