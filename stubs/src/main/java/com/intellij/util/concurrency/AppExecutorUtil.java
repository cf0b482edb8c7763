// IDE API stand-in.
package com.intellij.util.concurrency;

import java.util.concurrent.*;

public final class AppExecutorUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(daemon("Pooled thread"));
    private static final ScheduledExecutorService SCHEDULED = new ScheduledThreadPoolExecutor(2, daemon("Scheduled thread"));

    static ThreadFactory daemon(String name) { return Thread.ofPlatform().name(name + " ", 1).daemon().factory(); }

    public static ExecutorService getAppExecutorService() { return POOL; }

    public static ScheduledExecutorService getAppScheduledExecutorService() { return SCHEDULED; }
}
