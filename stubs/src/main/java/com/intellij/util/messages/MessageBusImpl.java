// IDE API stand-in.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import java.lang.reflect.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Synchronous: a publisher calls each handler of its topic in subscription order; a failing one is logged. */
public final class MessageBusImpl implements MessageBus {
    private record Subscription(MessageBusConnection connection, Topic<?> topic, Object handler) { }

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    @Override
    public MessageBusConnection connect() {
        return new MessageBusConnection() {
            @Override
            public <L> void subscribe(Topic<L> topic, L handler) { subscriptions.add(new Subscription(this, topic, handler)); }

            @Override
            public void disconnect() { subscriptions.removeIf(s -> s.connection == this); }
        };
    }

    @Override
    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection connection = connect();
        Disposer.register(parentDisposable, connection);
        return connection;
    }

    @Override
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> listenerClass = topic.getListenerClass();
        return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(topic, args);
            method.setAccessible(true);
            for (Subscription s : subscriptions) {
                try {
                    if (s.topic == topic) method.invoke(s.handler, args);
                } catch (InvocationTargetException e) {
                    Logger.getInstance(MessageBusImpl.class).error("Listener failed: " + method, e.getCause());
                }
            }
            return null;
        }));
    }
}
