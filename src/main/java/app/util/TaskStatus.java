package app.util;

/**
 * Where a PdfAsyncTask stands: not started, running, or done.
 */
public enum TaskStatus {
    PENDING,
    RUNNING,
    /**
     * Set on the main thread, also when the task was cancelled.
     */
    FINISHED
}
