package history;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.data.AppDatabase;
import model.HistoryItem;
import recent.RecentItem;

/**
 * The view-model of Home and History: the recent tools and the conversions, each stored as rows
 * of type 1.
 */
public class HistoryViewModel extends AndroidViewModel {
    private final AppDatabase database;

    public HistoryViewModel(Application application) {
        super(application);
        // Holds the Application, so no activity is kept alive for as long as the view-model lives.
        database = AppDatabase.getInstance(application);
    }

    /** Recent tools, newest first. */
    public LiveData<List<RecentItem>> getRecentFiles() {
        return database.recentDao().observeByType(1);
    }

    /** Conversions, latest first. */
    public LiveData<List<HistoryItem>> getHistory() {
        return database.historyDao().observeByType(1);
    }

    /** Recent tools, oldest first. */
    public List<RecentItem> getRecentItems() {
        return database.recentDao().getAll();
    }

    public void deleteItem(int id) {
        // Takes the row's id, not its tool id (recentId).
        database.recentDao().deleteById(id);
    }

    public void deleteHistoryItem(int id) {
        // Takes the row's id, not the tool id kept in catType.
        database.historyDao().deleteById(id);
    }
}
