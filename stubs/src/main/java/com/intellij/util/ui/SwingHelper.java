// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.util.ui;

import java.util.List;

import javax.swing.JComboBox;

public final class SwingHelper {
    public static <T> void updateItems(JComboBox<T> comboBox, List<T> newItems,
                                       T newSelectedItemIfSelectionCannotBePreserved) {
        Object selected = comboBox.getSelectedItem();
        comboBox.removeAllItems();
        newItems.forEach(comboBox::addItem);
        comboBox.setSelectedItem(newItems.contains(selected) ? selected : newSelectedItemIfSelectionCannotBePreserved);
    }
}
