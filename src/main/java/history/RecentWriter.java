/*
 * Inserts one recent-tool row through the shared AppDatabase, on the caller's thread rather than
 * on an executor as HistoryWriter does.
 */
package history;

import android.content.Context;

import app.data.AppDatabase;
import recent.RecentItem;

/** Adds a recent tool. */
public class RecentWriter {
    private final AppDatabase database;

    public RecentWriter(Context context) {
        database = AppDatabase.getInstance(context);
    }

    public void insertItem(RecentItem item) {
        database.recentDao().insertAll(item);
    }
}
