/*
 * Stops background work by interrupting it: shutdownNow interrupts running tasks and drops queued
 * ones, and cancel(true) interrupts a running task.
 */
package com.obriro.nodejs.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public final class CancellationSupport {

    private CancellationSupport() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void shutdown(@NotNull ExecutorService executor) {
        executor.shutdownNow();
    }

    public static void cancel(@NotNull Future<?> future) {
        future.cancel(true);
    }
}
