/*
 * Supplies the open helper, invalidation tracker and DAO instances that AppDatabase's Room builder
 * needs. The helper's callback creates both tables on first open and hands each opened connection
 * to Room. The tracker watches the same two tables so LiveData queries refresh after writes. Each
 * DAO accessor builds its implementation once and then reuses it.
 */
package app.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/** The class Room's builder looks up for AppDatabase: creates the tables the DAO impls use. */
public final class AppDatabase_Impl extends AppDatabase {
    private HistoryDao historyDao;
    private RecentDao recentDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; onCreate runs only when the file has no database yet, and IF NOT
        // EXISTS keeps a repeated run from failing.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `history_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`filename` TEXT, `catergory` TEXT, `filepath` TEXT, `month` TEXT, `cat_type` INTEGER NOT NULL, "
                        + "`type` INTEGER NOT NULL, `datetime` TEXT, `arrangementId` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `recent_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`recent_id` INTEGER NOT NULL, `name` TEXT, `type` INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Hands the opened connection to RoomDatabase and sets up invalidation tracking on
                // it, which Room expects on every open.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the two tables created above; a table left out here would not
        // trigger LiveData refreshes.
        return new InvalidationTracker(this, "history_table", "recent_table");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `history_table`");
        db.execSQL("DELETE FROM `recent_table`");
    }

    @Override
    public synchronized HistoryDao historyDao() {
        // The synchronized accessor with this null check gives one HistoryDaoImpl per database,
        // created on first use.
        if (historyDao == null) {
            historyDao = new HistoryDaoImpl(this);
        }
        return historyDao;
    }

    @Override
    public synchronized RecentDao recentDao() {
        if (recentDao == null) {
            recentDao = new RecentDaoImpl(this);
        }
        return recentDao;
    }
}
