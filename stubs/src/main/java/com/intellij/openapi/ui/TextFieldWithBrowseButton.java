// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTextField;

import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
    public TextFieldWithBrowseButton() {
        this(new JBTextField());
    }

    public TextFieldWithBrowseButton(JTextField field) {
        super(field, null);
    }

    public JTextField getTextField() {
        return getChildComponent();
    }

    public String getText() {
        return getTextField().getText();
    }

    public void setText(String text) {
        getTextField().setText(text);
    }

    public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor) {
        addBrowseFolderListener(project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
    }
}
