/*
 * Refreshes the package combo box each time its popup opens. It lists packages for the current
 * interpreter under a read action, then rebuilds the items with the select-package entry appended.
 * The earlier selection is restored while item listeners and combo events are suppressed, so
 * reopening the popup fires no selection notifications.
 */
package com.obriro.react.node;

import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.react.node.ui.ReactNodePackageField;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ReadAction;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.util.SlowOperations;
import com.intellij.util.ui.SwingHelper;

import java.util.List;

import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackagePopupMenuListener extends PopupMenuListenerAdapter {

    @NotNull
    private final ReactNodePackageField nodePackageField;
    /**
     * Swappable through setNodeJsInterpreter; it may be null and is passed as is to
     * listPackageRefs.
     */
    @Nullable
    private NodeJsInterpreter nodeJsInterpreter;

    public NodePackagePopupMenuListener(@NotNull ReactNodePackageField nodePackageField, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        if (nodePackageField == null) {
            throw new NullPointerException("nodePackageField is marked non-null but is null");
        }
        this.nodePackageField = nodePackageField;
        this.nodeJsInterpreter = nodeJsInterpreter;
    }

    public void setNodeJsInterpreter(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        this.nodeJsInterpreter = nodeJsInterpreter;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        List<NodePackageRef> packageRefs;
        // The token marks the listing as a known slow operation, and try-with-resources closes it
        // before the combo box is touched.
        try (AccessToken ignore = SlowOperations.knownIssue("WEB-69427")) {
            packageRefs = ReadAction.compute(
                    () -> nodePackageField.getPackageDescriptor().listPackageRefs(nodePackageField.getProject(), nodeJsInterpreter));
        }
        NodePackageRef prevSelected = nodePackageField.getSelectedRef();
        nodePackageField.doWithItemSelectedListenersDisabled(() -> {
            ReactNodePackageField.KeyEventAwareComboBox<NodePackageRef> comboBox = nodePackageField.getKeyEventAwareComboBox();
            comboBox.doWithItemStateChangedEventsDisabled(() -> {
                SwingHelper.updateItems(comboBox, packageRefs, null);
                comboBox.addItem(ReactNodePackageField.SELECT_PACKAGE);
                // Reselects prevSelected when it is missing from the new list or is not the box's
                // current item. A null prevSelected makes the first test true, so the null is set
                // and equals is never called on it.
                if (!packageRefs.contains(prevSelected) || !prevSelected.equals(comboBox.getSelectedItem())) {
                    comboBox.setSelectedItem(prevSelected);
                }
            });
        });
    }

}
