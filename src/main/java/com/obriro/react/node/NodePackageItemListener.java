/*
 * Handles selection changes in the package combo box. Picking the select-package entry snaps the
 * box back to the previous real choice and, unless the change came from key handling, later asks
 * the field to run its selection flow. Any other pick is remembered. Field listeners are notified
 * after either path.
 */
package com.obriro.react.node;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.react.node.ui.ReactNodePackageField;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.util.ObjectUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class NodePackageItemListener implements ItemListener {

    private final ReactNodePackageField nodePackageField;
    private final ReactNodePackageField.KeyEventAwareComboBox<NodePackageRef> keyEventAwareComboBox;
    /**
     * Last non-sentinel selection; it is null until one is made.
     */
    private Object lastSelectedItem;

    public NodePackageItemListener(
            ReactNodePackageField nodePackageField,
            ReactNodePackageField.KeyEventAwareComboBox<NodePackageRef> keyEventAwareComboBox
    ) {
        this.nodePackageField = nodePackageField;
        this.keyEventAwareComboBox = keyEventAwareComboBox;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Only SELECTED events count; deselection events are ignored so each change is handled
        // once.
        if (event.getStateChange() != ItemEvent.SELECTED)
            return;
        var selectedItem = keyEventAwareComboBox.getSelectedItem();
        if (selectedItem == ReactNodePackageField.SELECT_PACKAGE) {
            keyEventAwareComboBox.setSelectedItem(lastSelectedItem);
            if (!keyEventAwareComboBox.isKeyEventProcessing()) {
                // Runs on a later event-queue pass. The cast yields null when the remembered item
                // is not a NodePackage.
                ApplicationManager.getApplication().invokeLater(
                        () -> nodePackageField.performSelection(
                                ObjectUtils.tryCast(lastSelectedItem, NodePackage.class)
                        ), ModalityState.defaultModalityState()
                );
            }
        } else {
            lastSelectedItem = selectedItem;
        }
        nodePackageField.triggerItemSelectedListeners();
    }

}
