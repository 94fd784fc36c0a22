package database;

import android.content.Context;

import app.data.AppDatabase;
import model.HistoryItem;

/** The history writes of AppUtils; each runs on the database's background executor. */
public class HistoryWriter {
    private final AppDatabase database;

    public HistoryWriter(Context context) {
        database = AppDatabase.getInstance(context);
    }

    public void insertHistory(HistoryItem item) {
        // Returns at once. The insert runs later on the query executor, so a read made right after
        // may not see it yet.
        database.getQueryExecutor().execute(() -> database.historyDao().insertAll(item));
    }

    /** The row gets a new arrangementId (now), so it moves to the top of the history. */
    public void updateHistory(String category, int catType, String month, String date, String path) {
        // Read on the calling thread, so the order of the calls sets the order of the rows.
        long arrangementId = System.currentTimeMillis();
        database.getQueryExecutor().execute(
                () -> database.historyDao().updateCategory(category, catType, month, date, path, arrangementId));
    }
}
