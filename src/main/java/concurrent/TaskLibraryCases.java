package concurrent;

import app.dispatch4.CallableRunnable;

// Moved verbatim out of Task: the Bolts background-call entry, which nothing in the app calls and which
// rests on a CallableRunnable role (kind 28) that is not in the tree.
class TaskLibraryCases {
    /**
     * Runs the callable on the given executor; if it cannot be scheduled, the returned task fails with the error.
     */
    public static <TResult> Task<TResult> submit(Callable<TResult> callable, Executor executor) {

        TaggedDelegate delegate = new TaggedDelegate(29);

        // A scheduling failure becomes a failed task, so the caller gets a task instead of an
        // exception.
        try {
            executor.execute(new CallableRunnable(28, delegate, callable));

        } catch (Exception e) {
            delegate.setException(new ErrorResult(e));
        }

        return (Task<TResult>) delegate.target;
    }

}
