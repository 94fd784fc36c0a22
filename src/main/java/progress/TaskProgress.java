package progress;

/**
 * Mutable progress record for a task.
 */
public class TaskProgress {

    public int code;
    public int progress;
    public String message;

    public int state;
    public volatile boolean paused;
    public volatile boolean cancelled;
    public Throwable error;

    // byte-based progress helpers
    public long total;
    /**
     * Counts completed bytes; percent is derived from done and total.
     */
    public long done;
    public int percent;

    public TaskProgress() {
        // reset leaves state, paused, cancelled and error untouched, so the constructor keeps
        // their Java defaults.
        reset();
        percent = 0;
    }

    public int getProgress() {
        return progress;
    }

    /** Resets this record, sets state 2 and stores the error. */
    public void fail(Throwable t) {
        // Also clears progress and counters, so a failed record keeps only the state and the
        // error.
        reset();
        state = 2;
        error = t;
    }

    /** Resets this record to the idle state. */
    public void setIdle() {
        reset();
        state = 0;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Clears the code, progress, message and byte counters back to their defaults. */
    public void reset() {
        code = -1;
        progress = 0;
        message = null;
        total = 0L;
        done = 0L;
        percent = 0;
    }

    /** Sets the task code. */
    public void setCode(int code) {
        this.code = code;
    }

    /** Sets the status message. */
    public void setMessage(String message) {
        this.message = message;
    }

    /** Sets the current lifecycle state. */
    public void setState(int state) {
        this.state = state;
    }

    /** Sets the completion percentage. */
    public void setProgress(int percent) {
        this.progress = percent;
    }

    /** Sets the total byte count; {@link #percent} is only computed while it is positive. */
    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Adds {@code delta} completed bytes. While the total is known, updates
     * {@link #percent} automatically, capped at 100. While {@link #paused} is
     * true (and not cancelled) this call blocks, checking again every 150 ms.
     */
    public void addBytes(long delta) {
        done += delta;
        if (total > 0) {
            // Multiplies before dividing so integer division keeps precision, e.g. 512 done of
            // 2048 gives 25; overflows only near Long.MAX_VALUE / 100.
            percent = (int) (done * 100 / total);
            if (percent > 100) percent = 100;
        }
        // Blocks the calling worker thread, so this must never run on the UI thread. The wait ends
        // when paused is cleared, the task is cancelled or the thread is interrupted.
        while (paused && !cancelled) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
