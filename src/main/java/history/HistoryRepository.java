package history;

import android.content.Context;

import app.data.AppDatabase;

/** Tells whether a file already has a history row. */
public class HistoryRepository {
    private final AppDatabase database;

    public HistoryRepository(Context context) {
        database = AppDatabase.getInstance(context);
    }

    public boolean hasFile(String path) {
        // True when at least one row has exactly this path. The query runs on the calling thread.
        return !database.historyDao().findIdsByFilepath(path).isEmpty();
    }
}
