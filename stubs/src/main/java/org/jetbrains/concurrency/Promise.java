// IDE API stand-in.
package org.jetbrains.concurrency;

import java.util.concurrent.*;
import java.util.function.*;

public interface Promise<T> {
    Promise<T> onSuccess(Consumer<? super T> handler);

    Promise<T> onError(Consumer<? super Throwable> handler);

    /** A rejection becomes an ExecutionException whose cause is the error. */
    T blockingGet(int timeoutMs) throws TimeoutException, ExecutionException;
}
