// IDE API stand-in.
package com.intellij.execution.target.value;

import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public interface TargetValue<T> {
    Promise<T> getTargetValue();

    static <T> TargetValue<T> fixed(T value) {
        Promise<T> promise = Promises.resolvedPromise(value);
        return () -> promise;
    }
}
