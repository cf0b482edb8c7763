// IDE API stand-in.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.*;
import com.intellij.util.messages.*;
import java.lang.reflect.*;
import java.util.*;

/** Services are made once: constructor (container) else no-arg, private allowed; Disposable ones go with it. */
public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private MessageBus messageBus;
    private volatile boolean disposed;

    @Override
    public <T> T getService(Class<T> serviceClass) {
        synchronized (services) {
            Object service = services.get(serviceClass);
            // Any concrete class is made on first request here, while the platform gives out only
            // the services it has registered, such as those marked @Service or declared in
            // plugin.xml.
            if (service == null && !disposed && !serviceClass.isInterface() && !Modifier.isAbstract(serviceClass.getModifiers())) {
                services.put(serviceClass, service = create(serviceClass));
                if (service instanceof Disposable d) Disposer.register(this, d);
                if (service instanceof PersistentStateComponent<?> c) c.noStateLoaded();
            }
            return serviceClass.cast(service);
        }
    }

    private Object create(Class<?> cls) {
        try {
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(this)) {
                    c.setAccessible(true);
                    return c.newInstance(this);
                }
            }
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create service " + cls.getName(),
                    e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }

    @Override
    public synchronized MessageBus getMessageBus() {
        if (messageBus == null) messageBus = new MessageBusImpl();
        return messageBus;
    }

    @Override
    public boolean isDisposed() { return disposed; }

    @Override
    public Condition<?> getDisposed() { return o -> disposed; }

    @Override
    public void dispose() { disposed = true; }
}
