// IDE API stand-in.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;
import java.util.concurrent.*;
import java.util.function.Consumer;

public abstract class ProcessHandler extends UserDataHolderBase {
    private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
    private final CountDownLatch terminated = new CountDownLatch(1);
    private volatile boolean startNotified;
    private volatile boolean destroyRequested;
    private volatile Integer exitCode;

    public void addProcessListener(ProcessListener listener) { listeners.add(listener); }
    public void removeProcessListener(ProcessListener listener) { listeners.remove(listener); }

    public void startNotify() {
        synchronized (this) {
            if (startNotified) return;
            startNotified = true;
        }
        fire(l -> l.startNotified(new ProcessEvent(this)));
    }

    public boolean isStartNotified() { return startNotified; }
    public boolean isProcessTerminated() { return exitCode != null; }
    public Integer getExitCode() { return exitCode; }

    /**
     * Destroy, like termination further down, runs at once here, even before startNotify; the
     * platform's handler defers both until start has been notified.
     */
    public void destroyProcess() {
        synchronized (this) {
            if (destroyRequested || exitCode != null) return;
            destroyRequested = true;
        }
        fire(l -> l.processWillTerminate(new ProcessEvent(this), true));
        destroyProcessImpl();
    }

    protected abstract void destroyProcessImpl();

    public boolean waitFor() { return waitFor(Long.MAX_VALUE); }

    public boolean waitFor(long timeoutMs) {
        try {
            return terminated.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void notifyTextAvailable(String text, Key<?> outputType) {
        ProcessEvent event = new ProcessEvent(this, text);
        fire(l -> l.onTextAvailable(event, outputType));
    }

    // The exit code is set before the terminated listeners run; waitFor returns after them.
    protected void notifyProcessTerminated(int exitCode) {
        synchronized (this) {
            if (this.exitCode != null) return;
            this.exitCode = exitCode;
        }
        ProcessEvent event = new ProcessEvent(this, null, exitCode);
        fire(l -> l.processTerminated(event));
        terminated.countDown();
    }

    private void fire(Consumer<ProcessListener> call) {
        for (ProcessListener listener : listeners) {
            try {
                call.accept(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
