/*
 * Process-wide singleton that picks the thread pool once, when the class initializes, based on the
 * runtime name, and also creates a single-thread scheduler and a thread-local holder. Task reads
 * its executor and holder from INSTANCE.
 */
package concurrent;

import app.threading.ThreadLocalHolder;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 * A singleton that holds the pools/executors needed to execute {@link Task}s.
 *
 */
public final class GlobalExecutors {

    public final ExecutorService executor;

    public final ScheduledExecutorService scheduledExecutor;

    public final ThreadLocalHolder threadLocalHolder;

    public GlobalExecutors() {

        // The property can be null, and a null value is treated the same as a runtime that is not
        // Android.
        String runtimeName = System.getProperty("java.runtime.name");
        ExecutorService service;

        // Outside Android a cached pool is used; on Android a bounded pool
        if (runtimeName == null || !runtimeName.toLowerCase(Locale.US).contains("android")) {
            service = Executors.newCachedThreadPool();

        } else {
            ExecutorConfig cfg = ExecutorConfig.DEFAULT;
            long keepAliveTime = 1L;
            TimeUnit timeUnit = TimeUnit.SECONDS;
            // The sizes come from ExecutorConfig, which the DEFAULT read above initializes.
            // Because the LinkedBlockingQueue is unbounded, extra tasks wait in the queue instead
            // of adding threads beyond the core size.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    ExecutorConfig.corePoolSize, ExecutorConfig.maxPoolSize,
                    keepAliveTime, timeUnit, new LinkedBlockingQueue<>());
            // Idle core threads exit after the one-second keep-alive, so an idle pool can drop to
            // zero threads.
            executor.allowCoreThreadTimeOut(true);
            service = executor;
        }

        this.executor = service;
        this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        // The holder's threadLocal is assigned right after construction, so it is set before
        // INSTANCE is published.
        ThreadLocalHolder holder = new ThreadLocalHolder(1);

        holder.threadLocal = new ThreadLocal<>();
        this.threadLocalHolder = holder;
    }

    /**
     * Created during class initialization, so the first access to GlobalExecutors builds every
     * pool.
     */
    public static final GlobalExecutors INSTANCE = new GlobalExecutors();
}
