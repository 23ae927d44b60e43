package concurrent;

import app.dispatch2.TaggedDelegate;
import app.push.PushTask;
import errors.ErrorResult;

import java.util.concurrent.Executor;

/**
 *
 * Runs a listener on the given executor; if it cannot be scheduled, the error is passed to the task source.
 *
 */
@SuppressWarnings("unchecked")
public final class ExecutorTaskListener implements TaskListener
{
    public final TaggedDelegate taskSource;
    public final TaskListener listener;
    public final Executor executor;

    public ExecutorTaskListener(TaggedDelegate delegate, TaskListener listener, Executor exec) {
        this.taskSource = delegate;
        this.listener = listener;
        this.executor = exec;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public final void onResult(Task task) {

        TaggedDelegate delegate = taskSource;

        // execute can throw, for example RejectedExecutionException from a shut-down executor. The
        // failure goes to the task source rather than to the caller of onResult.
        try {
            executor.execute(new PushTask(delegate, listener, task));
        } catch (Exception e) {
            delegate.setException(new ErrorResult(e));
        }
    }
}
