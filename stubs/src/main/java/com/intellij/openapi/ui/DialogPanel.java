// Stand-in for the IntelliJ Platform API (host program not available here).
package com.intellij.openapi.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** The panel that the Kotlin UI DSL's panel {} builds. */
public class DialogPanel extends JPanel {
    /**
     * Only a JPanel with a layout; the IDE class also applies, resets and tracks changes of its
     * bound values.
     */
    public DialogPanel(LayoutManager layout) {
        super(layout);
    }
}
