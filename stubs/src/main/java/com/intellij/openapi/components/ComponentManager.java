// IDE API stand-in.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
    <T> T getService(Class<T> serviceClass);

    MessageBus getMessageBus();

    boolean isDisposed();

    Condition<?> getDisposed();
}
