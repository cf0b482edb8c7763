// IDE API stand-in.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import java.util.*;

/** A tree of disposables: a parent's children are disposed before it, newest first. */
public final class Disposer {
    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> PARENT = new IdentityHashMap<>();
    private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void register(Disposable parent, Disposable child) {
        synchronized (CHILDREN) {
            if (!DISPOSED.contains(parent)) {
                CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
                PARENT.put(child, parent);
                return;
            }
        }
        // A child registered under a parent that is already disposed is disposed at once here,
        // where the IDE's Disposer throws instead.
        dispose(child);
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> children;
        synchronized (CHILDREN) {
            if (!DISPOSED.add(disposable)) return;
            children = CHILDREN.remove(disposable);
            List<Disposable> siblings = CHILDREN.get(PARENT.remove(disposable));
            if (siblings != null) siblings.removeIf(d -> d == disposable);
        }
        for (int i = children == null ? -1 : children.size() - 1; i >= 0; i--) dispose(children.get(i));
        try {
            disposable.dispose();
        } catch (RuntimeException e) {
            Logger.getInstance(Disposer.class).error("Dispose failed: " + disposable, e);
        }
    }
}
