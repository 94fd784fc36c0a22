package history;

import android.content.Context;

import app.data.AppDatabase;
import recent.RecentItem;

/** Adds a recent tool. */
public class HistoryWriter {
    private final AppDatabase database;

    public HistoryWriter(Context context) {
        database = AppDatabase.getInstance(context);
    }

    public void insertItem(RecentItem item) {
        database.recentDao().insertAll(item);
    }
}
