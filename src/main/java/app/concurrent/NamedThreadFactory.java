/*
 * Creates pool threads as StatusSyncThread instances named from a fixed prefix plus a running
 * counter, so with prefix "disk" the threads are named glide-disk-thread-0, glide-disk-thread-1
 * and so on.
 */
package app.concurrent;

import app.device3.StatusSyncThread;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final boolean daemon;
    public int threadCount;

    public NamedThreadFactory(String name, boolean daemon) {
        namePrefix = name;
        this.daemon = daemon;
        threadCount = 0;
    }

    @Override
    public final synchronized Thread newThread(Runnable r) {
        Thread result = new StatusSyncThread(this, r, "glide-" + namePrefix + "-thread-" + threadCount);
        threadCount++;
        return result;
    }


}
