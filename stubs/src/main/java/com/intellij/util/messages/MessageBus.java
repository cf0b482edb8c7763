// IDE API stand-in.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBus {
    MessageBusConnection connect();

    MessageBusConnection connect(Disposable parentDisposable);

    <L> L syncPublisher(Topic<L> topic);
}
