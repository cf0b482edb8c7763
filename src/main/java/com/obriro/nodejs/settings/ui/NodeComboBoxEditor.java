/*
 * Combo-box editor that lays a text field, a details label and a version label in one row.
 * Whenever the text changes, whether typed or set through setText, it calls the abstract update
 * with the project so the subclass can refresh the two labels. setText suppresses the document
 * listener and calls update once itself. The editor component is the panel, while selection and
 * action listeners go to the text field.
 */
package com.obriro.nodejs.settings.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.components.JBTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

/**
 * An editable combo box's editor: the text field, a details part and a version part at the right. The
 * subclass is updated after every text change.
 */
public abstract class NodeComboBoxEditor<T> implements ComboBoxEditor {
    /**
     * Only stored and handed out; this class does not use it.
     */
    private final TextComponentAccessor<ComboBox<T>> textComponentAccessor;
    private final JBTextField textField = new JBTextField();
    private final SimpleColoredComponent detailsComp = new SimpleColoredComponent();
    private final SimpleColoredComponent versionComp = new SimpleColoredComponent();
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final Project project;
    /**
     * True only while setText is writing to the field; it stops the document listener from calling
     * update during that write.
     */
    private boolean settingText;

    protected NodeComboBoxEditor(@NotNull Project project, @NotNull TextComponentAccessor<ComboBox<T>> accessor) {
        this.project = project;
        this.textComponentAccessor = accessor;
        detailsComp.setOpaque(false);
        versionComp.setOpaque(false);
        // The labels are made non-opaque, so the panel shows through them, and the panel takes the
        // field's background so the row reads as one field.
        panel.setBackground(textField.getBackground());
        Insets none = new Insets(0, 0, 0, 0);
        // Weight 1.0 with horizontal fill gives the text field all extra width; the details part
        // keeps its natural width next to it.
        panel.add(textField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, none, 0, 0));
        panel.add(detailsComp, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, none, 0, 0));
        // The version part is anchored east, the right end of the row.
        panel.add(versionComp, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, none, 0, 0));
        // Not called from here: the subclass's fields are not yet set.
        textField.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                // Typed edits call update here; setText's own write is skipped because setText
                // calls update after it.
                if (!settingText) {
                    update(project);
                }
            }
        });
    }

    protected abstract void update(@NotNull Project project);

    @NotNull
    public JBTextField getTextField() {
        return textField;
    }

    @NotNull
    public TextComponentAccessor<ComboBox<T>> getTextComponentAccessor() {
        return textComponentAccessor;
    }

    protected void setText(@NotNull String text) {
        // Cleared in finally, so an exception from setText cannot leave update suppressed for
        // later typing.
        settingText = true;
        try {
            textField.setText(text);
        } finally {
            settingText = false;
        }
        // update runs exactly once per setText, after the text is in place.
        update(project);
    }

    /**
     * Hiding the details part lets the GridBagLayout give its width to the weighted text field.
     */
    protected void updateDetailsComponentVisibility(boolean visible) {
        detailsComp.setVisible(visible);
    }

    @NotNull
    protected SimpleColoredComponent getDetailsComp() {
        return detailsComp;
    }

    @NotNull
    protected SimpleColoredComponent getVersionComp() {
        return versionComp;
    }

    @Override
    public Component getEditorComponent() {
        return panel;
    }

    @Override
    public void selectAll() {
        textField.selectAll();
    }

    @Override
    public void addActionListener(ActionListener l) {
        textField.addActionListener(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        textField.removeActionListener(l);
    }
}
