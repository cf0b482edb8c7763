/*
 * Editable version picker that starts from a supplied list and remembers other values the user
 * picks or types, appending them to the dropdown. Entries come from predefinedVersions and
 * customVersions. The action listener and the focus listener both lead to addToHistoryIfNew, which
 * keeps each value in the dropdown once.
 */
package com.obriro.react.node.ui;

import com.obriro.react.ReactBundle;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.NlsContexts;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.jetbrains.annotations.NotNull;

public class VersionSelectorField extends ComboBox<String> {

    /**
     * Held as given rather than copied, so addPredefinedVersion also adds to the caller's list.
     */
    private final List<String> predefinedVersions;
    private final List<String> customVersions;

    public VersionSelectorField(List<String> versions) {
        this.customVersions = new ArrayList<>();

        this.predefinedVersions = versions;
        setupComboBox();
    }

    @NlsContexts.Label
    @NotNull
    public static String getLabelTextForComponent() {
        return ReactBundle.message("react.native.wizard.component.version");
    }

    private void setupComboBox() {
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
        predefinedVersions.forEach(model::addElement);
        setModel(model);

        // Editing is what lets a value outside the list be entered; the listeners below record it.
        setEditable(true);

        // Fires when an item is chosen or Enter commits typed text; a new value reaching this path
        // is added untrimmed.
        addActionListener(e -> handleItemSelection());

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Catches text left without pressing Enter; it is trimmed first, so " 0.73 "
                // becomes "0.73", and blank input is ignored.
                saveCurrentInput();
            }
        });
    }

    private void handleItemSelection() {
        Object selected = getSelectedItem();
        if (selected instanceof String selectedVersion) {
            addToHistoryIfNew(selectedVersion);
        }
    }

    private void saveCurrentInput() {
        String currentText = (String) getEditor().getItem();
        if (currentText != null && !currentText.trim().isEmpty()) {
            addToHistoryIfNew(currentText.trim());
        }
    }

    private void addToHistoryIfNew(String version) {
        // Checking both lists stops a predefined value from reappearing as custom, and typing the
        // same version twice adds it once.
        if (!predefinedVersions.contains(version) && !customVersions.contains(version)) {
            customVersions.add(version);

            DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
            model.addElement(version);
        }
    }

    public String getSelectedVersion() {
        Object selected = getSelectedItem();
        return selected != null ? selected.toString() : null;
    }

    public void setSelectedVersion(String version) {
        setSelectedItem(version);
    }

    /**
     * Reads the editor directly, so it can return uncommitted text that getSelectedVersion would
     * not show yet.
     */
    public String getCurrentText() {
        return (String) getEditor().getItem();
    }

    public void addPredefinedVersion(String version) {
        if (!predefinedVersions.contains(version)) {
            predefinedVersions.add(version);
            DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
            model.addElement(version);
        }
    }

    public void clearCustomVersions() {
        customVersions.clear();
        // A fresh model drops custom entries and rebuilds the predefined ones in order, including
        // those added later.
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
        predefinedVersions.forEach(model::addElement);
        setModel(model);
    }

}
