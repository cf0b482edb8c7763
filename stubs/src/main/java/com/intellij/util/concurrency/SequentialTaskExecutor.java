// IDE API stand-in.
package com.intellij.util.concurrency;

import java.util.concurrent.*;

public final class SequentialTaskExecutor {
    /** One thread at most and a FIFO queue: tasks run one at a time, in submission order. */
    public static ExecutorService createSequentialApplicationPoolExecutor(String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), AppExecutorUtil.daemon(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
