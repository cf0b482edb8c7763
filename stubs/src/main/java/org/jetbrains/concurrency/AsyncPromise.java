// IDE API stand-in.
package org.jetbrains.concurrency;

import java.util.concurrent.*;
import java.util.function.*;

public class AsyncPromise<T> implements Promise<T> {
    private final CompletableFuture<T> future = new CompletableFuture<>();

    public void setResult(T result) { future.complete(result); }

    public boolean setError(String message) { return setError(new RuntimeException(message)); }

    public boolean setError(Throwable error) { return future.completeExceptionally(error); }

    private static Throwable unwrap(Throwable t) { return t instanceof CompletionException && t.getCause() != null ? t.getCause() : t; }

    @Override
    public Promise<T> onSuccess(Consumer<? super T> handler) {
        future.thenAccept(handler);
        return this;
    }

    @Override
    public Promise<T> onError(Consumer<? super Throwable> handler) {
        future.exceptionally(e -> {
            handler.accept(unwrap(e));
            return null;
        });
        return this;
    }

    @Override
    public T blockingGet(int timeoutMs) throws TimeoutException, ExecutionException {
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
    }
}
