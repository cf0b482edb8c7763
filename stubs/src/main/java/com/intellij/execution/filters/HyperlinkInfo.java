// IDE API stand-in.
package com.intellij.execution.filters;

/**
 * Empty in this stub; the IDE's interface declares navigate(Project), which is called when the
 * link is clicked.
 */
public interface HyperlinkInfo {
}
