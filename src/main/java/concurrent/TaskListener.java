package concurrent;

/**
 * Told once when a {@link Task} completes with a result, an error or a cancel.
 */
public interface TaskListener {
    void onResult(Task task) throws Exception;
}
