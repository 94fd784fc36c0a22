package app.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database: history_table and recent_table. Written by hand (AppDatabase_Impl),
 * without Room's annotation processor. The adapters read the recent tools on a click, on the main
 * thread, so main-thread queries are allowed.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static AppDatabase instance;

    /** One database per application, so each screen's LiveData sees the other screens' writes. */
    public static synchronized AppDatabase getInstance(Context context) {
        // Synchronized, so concurrent first calls create only one database.
        if (instance == null) {
            // The application context is used so the database does not hold on to an activity.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract HistoryDao historyDao();

    public abstract RecentDao recentDao();
}
