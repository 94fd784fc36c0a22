/*
 * Runs task steps in AsyncTask style on a shared pool. execute marks the task running, calls
 * onPreExecute, submits doInBackground and posts the result to the main looper. There, finish
 * skips onPostExecute if cancel was called.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The base of every task: onPreExecute runs on the caller's thread, doInBackground on a worker
 * thread, and onPostExecute on the main thread, unless the task was cancelled first.
 */
public abstract class PdfAsyncTask<P, Pr, R> {

    /**
     * A cached pool gives each concurrent task its own thread, so tasks run in parallel rather
     * than in order; daemon threads don't keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PdfAsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private volatile TaskStatus status = TaskStatus.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;

    protected void onPreExecute() {
    }

    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }

    @SafeVarargs
    public final PdfAsyncTask<P, Pr, R> execute(P... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        future = EXECUTOR.submit(() -> {
            R result = doInBackground(params);
            mainHandler.post(() -> finish(result));
        });
        return this;
    }

    private void finish(R result) {
        status = TaskStatus.FINISHED;
        if (!cancelled) {
            onPostExecute(result);
        }
    }

    public final TaskStatus getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when the future can't be cancelled, so a run that completes anyway
        // still skips onPostExecute.
        cancelled = true;
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}
