// IDE API stand-in.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/**
 * The text, description and icon are dropped here, while the platform keeps them in the action's
 * presentation.
 */
public abstract class AnAction {
    public AnAction() { }
    public AnAction(String text, String description, Icon icon) { }
}
