/*
 * One-shot completion holder guarded by a single lock. The first call to trySetResult or cancel,
 * or the completion inside forError, sets isDone, stores the outcome, wakes every thread waiting
 * on lock and runs the listeners in order. After that, listeners is null and later completion
 * attempts return false. Listeners run synchronously on the completing thread while it holds the
 * lock. The static setup ties tasks to GlobalExecutors' pool and thread-local holder, and builds
 * two ready-made Boolean tasks.
 */
package concurrent;

import app.dispatch2.TaggedDelegate;
import errors.ErrorResult;
import app.threading.TaskExecutor;
import app.threading.ThreadLocalHolder;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 *
 * An asynchronous operation whose result, error or cancellation is passed to its listeners.
 *
 * @param <TResult> Type of result returned from tasks.
 */
@SuppressWarnings("unchecked")
public final class Task<TResult> {

    public static final ExecutorService EXECUTOR;

    public static final ThreadLocalHolder LOCAL_HOLDER;

    static {
        EXECUTOR = GlobalExecutors.INSTANCE.executor;
        LOCAL_HOLDER = GlobalExecutors.INSTANCE.threadLocalHolder;

        TaskExecutor cache = ExecutorConfig.DEFAULT.cache;
    }

    /**
     * Guards every state field below. Completion calls notifyAll on it, so threads waiting on this
     * monitor wake once the task finishes.
     */
    public final Object lock;

    public boolean isDone;
    public boolean isCancelled;
    public TResult result;
    public Exception error;
    /**
     * Becomes null once notifyListeners runs, so it is usable only before completion.
     */
    public ArrayList<TaskListener> listeners;

    public Task() {
        this.lock = new Object();
        this.listeners = new ArrayList<>();
    }

    /**
     * Completes at once with the given value as result. For example, new Task<>(true) ends with
     * isDone true and result TRUE.
     */
    public Task(Boolean value) {
        this();
        this.trySetResult((TResult) value);
    }

    /**
     * The int argument is not read; the task is cancelled at construction, so isCancelled is true.
     */
    public Task(int value) {
        this();
        this.cancel();
    }

    /** A task that finished without errors and returned true. */
    public static final Task<Boolean> TRUE_TASK;

    /** A task that finished without errors and returned false. */
    public static final Task<Boolean> FALSE_TASK;


    static {

        new Task<>((Boolean) null);
        // These tasks complete inside their constructors, so their listener lists are already null
        // when they are assigned.
        TRUE_TASK = new Task<>(true);
        FALSE_TASK = new Task<>(false);
        new Task<>(0);
    }

    /**
     * Returns a Task that has failed with the given exception.
     */
    public static <TResult> Task<TResult> forError(Exception exception) {

        // A fresh task is not yet done, so the first branch records the error and then runs its
        // empty listener list.
        Task<TResult> task = new Task<>();

        synchronized(task.lock) {

            if (!task.isDone) {

                task.isDone = true;
                task.error = exception;
                task.lock.notifyAll();
                task.notifyListeners();

                return task;
            }
        }

        throw new IllegalStateException("Cannot set the error on a completed task.");
    }

    public final Exception getError() {
        synchronized(this.lock) {
            return this.error;
        }
    }

    public final boolean hasError() {
        synchronized(this.lock) {
            // Calling getError while holding lock is allowed because Java monitors are reentrant.
            return this.getError() != null;
        }
    }

    /**
     * Invokes all of the registered listeners to act on the present task.
     */
    public final void notifyListeners() {
        // If a listener throws, the exception leaves through the completing call after isDone is
        // already set; the remaining listeners are skipped and the list is not cleared. Checked
        // exceptions are wrapped in RuntimeException.
        synchronized (this.lock) {
            ArrayList<TaskListener> listeners = this.listeners;
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                TaskListener listener = listeners.get(i);
                try {
                    listener.onResult(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // Nulling the list means a second call would throw NullPointerException. Each
            // completion path calls this only behind the isDone check, so it runs at most once per
            // task.
            this.listeners = null;
        }
    }

    /**
     * Returns false if the task already completed in any way; the first completion wins.
     */
    public final boolean cancel() {
        synchronized(this.lock) {
            if (!this.isDone) {
                this.isDone = true;
                this.isCancelled = true;
                this.lock.notifyAll();
                this.notifyListeners();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Trys to set the results along with the return status {@code true}.
     */
    public final boolean trySetResult(TResult result) {
        // Returns true only for the first completion. A later call leaves result untouched and
        // returns false.
        synchronized(this.lock) {
            if (!this.isDone) {
                this.isDone = true;
                this.result = result;
                this.lock.notifyAll();
                this.notifyListeners();
                return true;
            } else {
                return false;
            }
        }
    }
}
