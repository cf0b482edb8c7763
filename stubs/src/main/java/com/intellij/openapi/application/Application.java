// IDE API stand-in.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManagerImpl;
import com.intellij.openapi.util.*;
import com.intellij.util.concurrency.AppExecutorUtil;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.*;
import javax.swing.SwingUtilities;

/** A real thread pool, the Swing event thread as UI thread, no read/write lock. */
public final class Application extends ComponentManagerImpl {
    Application() { }

    public Future<?> executeOnPooledThread(Runnable action) { return AppExecutorUtil.getAppExecutorService().submit(action); }

    public void invokeLater(Runnable runnable) { SwingUtilities.invokeLater(runnable); }

    /**
     * The modality state is ignored, so the runnable is queued at once, while the platform holds
     * it back while a dialog with a higher modality is open.
     */
    public void invokeLater(Runnable runnable, ModalityState state) { SwingUtilities.invokeLater(runnable); }

    @SuppressWarnings("unchecked")
    public void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired) {
        SwingUtilities.invokeLater(() -> {
            if (!((Condition<Object>) expired).value(null)) runnable.run();
        });
    }

    public void invokeAndWait(Runnable runnable) {
        try {
            if (isDispatchThread()) runnable.run();
            else SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException re ? re : new IllegalStateException(e.getCause());
        }
    }

    public boolean isDispatchThread() { return SwingUtilities.isEventDispatchThread(); }

    /**
     * No read lock is taken here, unlike the platform, which runs the computation under the read
     * lock.
     */
    public <T> T runReadAction(Computable<T> computation) { return computation.compute(); }

    public void runWriteAction(Runnable action) { action.run(); }
}
