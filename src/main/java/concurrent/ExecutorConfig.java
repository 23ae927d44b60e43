/*
 * Holds a shared TaskExecutor built with 7, and pool sizes derived from the CPU count.
 */
package concurrent;

import app.threading.TaskExecutor;

public final class ExecutorConfig {

    public final TaskExecutor cache;

    {
        cache = new TaskExecutor(7);
    }

    public static final ExecutorConfig DEFAULT;

    static {
        DEFAULT = new ExecutorConfig();
    }

    public static final int corePoolSize;
    public static final int maxPoolSize;

    static {
        // With 4 processors, corePoolSize is 4 + 1 = 5 and maxPoolSize is 4 * 2 + 1 = 9.
        int processors = Runtime.getRuntime().availableProcessors();
        corePoolSize = processors + 1;
        maxPoolSize = processors * 2 + 1;
    }
}
