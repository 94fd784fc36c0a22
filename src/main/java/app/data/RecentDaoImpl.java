/*
 * Implements RecentDao with Room for the recent_table table, whose rows hold an id, a recent_id, a
 * name and a type. The constructor fixes each SQL statement in a final field. Each write binds its
 * arguments and runs inside a transaction that commits only after setTransactionSuccessful.
 * observeByType returns LiveData that is re-queried on each change to recent_table, highest id
 * first, while getAll reads once on the caller's thread in ascending id order.
 */
package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import recent.RecentItem;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentDaoImpl implements RecentDao {
  // Owns every statement here, and supplies the transactions and the invalidation tracker.
  public final RoomDatabase database;

  // Used by insertAll; binds id, recentId, name and type in that order.
  public final EntityInsertionAdapter<RecentItem> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<RecentItem> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<RecentItem> updateAdapter;

  // Deletes by id alone, so deleteById needs no RecentItem.
  public final SharedSQLiteStatement deleteByIdQuery;

  public final SharedSQLiteStatement deleteAllQuery;

  public RecentDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<RecentItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL for an id of 0 and keeps any other id, e.g. 0 becomes NULL but 4
        // stays 4; OR ABORT makes a constraint clash throw.
        return "INSERT OR ABORT INTO `recent_table` (`id`,`recent_id`,`name`,`type`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecentItem entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.recentId);
        // name is the only String field here; a null name goes through bindNull so the column
        // stores SQL NULL.
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        statement.bindLong(4, entity.type);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RecentItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `recent_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecentItem entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<RecentItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `recent_table` SET `id` = ?,`recent_id` = ?,`name` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecentItem entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.recentId);
        if (entity.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.name);
        }
        statement.bindLong(4, entity.type);
        statement.bindLong(5, entity.id);
      }
    };
    this.deleteByIdQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete FROM recent_table Where id =?";
      }
    };
    this.deleteAllQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete FROM recent_table";
      }
    };
  }

  @Override
  public LiveData<List<RecentItem>> observeByType(int type) {
    // Acquired and bound once, outside the Callable, so each re-run reuses the same type; id DESC
    // returns ids 2, 9, 5 as 9, 5, 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * FROM recent_table where type =? ORDER BY id DESC ", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    // Only changes to recent_table trigger a re-run of call().
    return database.getInvalidationTracker().createLiveData(new String[]{"recent_table"}, false, new Callable<List<RecentItem>>() {
      @Override
      public List<RecentItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name, so their order in the table does not matter; a missing
          // column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRecentId = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<RecentItem> _result = new ArrayList<RecentItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecentItem _item;
            _item = new RecentItem();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.recentId = _cursor.getInt(_cursorIndexOfRecentId);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on each run, but the statement stays alive for the next run until
          // finalize releases it.
          _cursor.close();
        }
      }

      // The query is kept alive as long as the LiveData computation exists.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Deletes the rows with this id inside a transaction; a missing id changes nothing. The
  // statement is released in finally, so it can be reused after a failure.
  @Override
  public void deleteById(int id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdQuery.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdQuery.release(_stmt);
    }
  }

  // Uses one transaction for all items: an insert that throws skips setTransactionSuccessful, so
  // endTransaction undoes every row inserted by this call.
  @Override
  public void insertAll(RecentItem... items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Reads every row synchronously in ascending id order, e.g. ids 9, 2, 5 come back as 2, 5, 9; an
  // empty table gives an empty list. The 0 passed to acquire is the number of placeholders.
  @Override
  public List<RecentItem> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * FROM recent_table ORDER BY id ASC", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecentId = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<RecentItem> _result = new ArrayList<RecentItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentItem _item;
        _item = new RecentItem();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.recentId = _cursor.getInt(_cursorIndexOfRecentId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the read, because the query is built per call.
      _statement.release();
    }
  }

  // No type converters are needed: id, recentId and type are read as ints and name as a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
