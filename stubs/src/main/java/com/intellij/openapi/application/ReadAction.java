// IDE API stand-in.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public final class ReadAction {
    /**
     * The action runs without the read lock that the platform takes.
     */
    public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E { return action.compute(); }

    public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E { action.run(); }
}
