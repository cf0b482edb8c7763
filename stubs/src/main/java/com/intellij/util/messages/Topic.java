// IDE API stand-in.
package com.intellij.util.messages;

public class Topic<L> {
    private final Class<L> listenerClass;

    /**
     * direction is dropped here; IntelliJ keeps it to decide whether child buses get the message.
     */
    public Topic(Class<L> listenerClass, BroadcastDirection direction) { this.listenerClass = listenerClass; }

    public Class<L> getListenerClass() { return listenerClass; }

    public enum BroadcastDirection { TO_DIRECT_CHILDREN, NONE }

    public @interface ProjectLevel { }
}
