/*
 * Holds the outcome of an operation that completes at most once, either with a result or by
 * cancellation, with all state guarded by one lock object. Listeners added before completion are
 * queued, and the completing trySet call runs and clears them on its own thread while it still
 * holds the lock. A listener added after completion is handed straight to the given executor. Each
 * add method returns the task of a fresh CompletionSource, which reports an executor failure.
 */
package app.tasks

import app.completion.CompletionSource
import errors.ErrorResult
import java.util.concurrent.Executor

class Task {
    @JvmField
    var completed = false
    @JvmField
    var cancelled = false

    @JvmField
    var result: Any? = null
    @JvmField
    var exception: Exception? = null

    @JvmField
    val lock = Any()

    @JvmField
    val listeners = ArrayList<IotRunnable>()

    companion object {
        // Shared instances that start completed; their state cannot change afterwards because
        // every trySet call on a completed task returns false.
        @JvmField
        val COMPLETED_NULL = Task(null)

        @JvmField
        val COMPLETED_TRUE = Task(true)

        @JvmField
        val COMPLETED_FALSE = Task(false)

        // The Int constructor is chosen here, so this instance starts cancelled; the argument
        // value itself is never read.
        @JvmField
        val CANCELLED = Task(0)
    }

    constructor() {
    }

    constructor(value: Boolean?) {
        trySetResult(value)
    }

    // Creates an already cancelled task
    constructor(i: Int) {
        trySetCancelled()
    }

    fun addFailureListener(action: IotRunnable, executor: Executor): Task? {
        // Delegates to the success path with the action wrapped in ListenerWrapper, so it is
        // queued or dispatched exactly as a success listener is.
        return addSuccessListener(ListenerWrapper(action, 0), executor)
    }

    fun addCompletionListener(action: IotRunnable, executor: Executor): Task? {
        val source = CompletionSource(5)

        var completed: Boolean
        synchronized(lock) {
            synchronized(lock) { completed = this.completed }
            // Checking and queueing under the same lock means a concurrent trySet either finds
            // this listener in the list or makes this call see completed as true, so the listener
            // is not lost.
            if (!completed) {
                listeners.add(DeferredListener(source, action, executor, 1))
            }
        }
        if (completed) {
            try {
                executor.execute(ListenerRunnable(action, this, source, 1))
            } catch (e: Exception) {
                // If the executor rejects the runnable, the failure is recorded on the returned
                // task instead of being thrown to the caller.
                source.setException(ErrorResult(e))
            }
        }
        return source.target as Task?
    }

    fun addSuccessListener(action: IotRunnable, executor: Executor): Task? {
        val source = CompletionSource(5)

        var completed: Boolean
        synchronized(lock) {
            synchronized(lock) { completed = this.completed }
            if (!completed) {
                listeners.add(DeferredListener(source, action, executor, 0))
            }
        }
        if (completed) {
            try {
                executor.execute(ListenerRunnable(action, this, source, 0))
            } catch (e: Exception) {
                source.setException(ErrorResult(e))
            }
        }
        return source.target as Task?
    }

    fun getException(): Exception? {
        synchronized(lock) {
            return exception
        }
    }

    fun getResult(): Any? {
        synchronized(lock) {
            return result
        }
    }

    fun isCancelled(): Boolean {
        synchronized(lock) {
            return cancelled
        }
    }

    fun isFaulted(): Boolean {
        synchronized(lock) {
            // A task counts as faulted only when an exception is stored, so a cancelled task with
            // no exception is not faulted.
            return getException() != null
        }
    }

    fun runListeners() {
        synchronized(lock) {
            for (listener in listeners) {
                try {
                    // A throwing listener ends the loop, so later listeners do not run and the
                    // list is not cleared.
                    listener.run(this)
                } catch (e: RuntimeException) {
                    throw e
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }
            listeners.clear()
        }
    }

    fun trySetCancelled(): Boolean {
        synchronized(lock) {
            // Only the first completion takes effect; for example, trySetResult(true) after
            // cancellation returns false and leaves result null.
            if (this.completed) {
                return false
            }
            this.completed = true
            this.cancelled = true
            (lock as java.lang.Object).notifyAll()
            runListeners()
            return true
        }
    }

    fun trySetResult(value: Any?): Boolean {
        synchronized(lock) {
            if (this.completed) {
                return false
            }
            this.completed = true
            this.result = value
            (lock as java.lang.Object).notifyAll()
            runListeners()
            return true
        }
    }
}
