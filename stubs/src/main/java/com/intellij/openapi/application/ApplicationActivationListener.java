// IDE API stand-in.
package com.intellij.openapi.application;

import com.intellij.openapi.wm.IdeFrame;
import com.intellij.util.messages.Topic;

public interface ApplicationActivationListener {
    Topic<ApplicationActivationListener> TOPIC =
            new Topic<>(ApplicationActivationListener.class, Topic.BroadcastDirection.TO_DIRECT_CHILDREN);

    default void applicationActivated(IdeFrame ideFrame) { }
}
