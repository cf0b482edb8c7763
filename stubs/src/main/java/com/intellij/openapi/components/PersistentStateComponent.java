// IDE API stand-in.
package com.intellij.openapi.components;

/** Nothing is stored: the container calls noStateLoaded() after creating the service. */
public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);

    default void noStateLoaded() { }
}
