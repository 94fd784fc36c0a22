/*
 * Implements HistoryDao with Room's RoomDatabase against the history_table SQLite table. The
 * constructor builds each SQL statement once and keeps it in a final field. The methods bind their
 * arguments into those statements, and each write runs inside a begin, setTransactionSuccessful,
 * end sequence, so a failure rolls the write back. observeByType returns LiveData that re-reads
 * the table whenever Room's invalidation tracker reports a change to history_table, while
 * findIdsByFilepath reads once on the calling thread. Columns are copied field by field between
 * HistoryItem and the statement or cursor, and null String fields map to SQL NULL in both
 * directions.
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

import model.HistoryItem;

/**
 * All fields are final and set only in the constructor; the methods keep no other state between
 * calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDaoImpl implements HistoryDao {
  // Owns every statement below, and supplies the transactions around each write and the
  // invalidation tracker behind observeByType.
  public final RoomDatabase database;

  // Used by insertAll; binds the nine columns of one HistoryItem in the order of the INSERT column
  // list.
  public final EntityInsertionAdapter<HistoryItem> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<HistoryItem> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<HistoryItem> updateAdapter;

  // Matches rows by filepath rather than by id, so one call can change several rows, or none.
  public final SharedSQLiteStatement updateCategoryQuery;

  // Deletes by id; deleteById binds just the int, so the caller needs no HistoryItem.
  public final SharedSQLiteStatement deleteByIdQuery;

  public final SharedSQLiteStatement deleteAllQuery;

  // Each statement object here carries a fixed SQL string; the methods below acquire, bind and run
  // them.
  public HistoryDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<HistoryItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL and keeps any other id, e.g. id 0 inserts NULL
        // but id 12 inserts 12; OR ABORT makes a constraint clash throw and undo the statement.
        return "INSERT OR ABORT INTO `history_table` (`id`,`filename`,`catergory`,`filepath`,`month`,`cat_type`,`type`,`datetime`,`arrangementId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryItem entity) {
        // Placeholder indexes are 1-based and follow the column list, from id at 1 to
        // arrangementId at 9.
        statement.bindLong(1, entity.id);
        // Each String field is checked first so that a null field is stored as SQL NULL through
        // bindNull.
        if (entity.filename == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.filename);
        }
        if (entity.category == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.category);
        }
        if (entity.filepath == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.filepath);
        }
        if (entity.month == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.month);
        }
        statement.bindLong(6, entity.catType);
        statement.bindLong(7, entity.type);
        if (entity.datetime == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.datetime);
        }
        statement.bindLong(9, entity.arrangementId);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<HistoryItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `history_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryItem entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HistoryItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `history_table` SET `id` = ?,`filename` = ?,`catergory` = ?,`filepath` = ?,`month` = ?,`cat_type` = ?,`type` = ?,`datetime` = ?,`arrangementId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryItem entity) {
        statement.bindLong(1, entity.id);
        if (entity.filename == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.filename);
        }
        if (entity.category == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.category);
        }
        if (entity.filepath == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.filepath);
        }
        if (entity.month == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.month);
        }
        statement.bindLong(6, entity.catType);
        statement.bindLong(7, entity.type);
        if (entity.datetime == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.datetime);
        }
        statement.bindLong(9, entity.arrangementId);
        statement.bindLong(10, entity.id);
      }
    };
    this.updateCategoryQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE history_table SET catergory =? , cat_type =? , month =? , datetime =? , arrangementId =? where filepath =?";
      }
    };
    this.deleteByIdQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete FROM history_table Where id =?";
      }
    };
    this.deleteAllQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete FROM history_table";
      }
    };
  }

  @Override
  public LiveData<List<HistoryItem>> observeByType(int type) {
    // The query is acquired and bound once, outside the Callable, so every re-run of call() reuses
    // the same type, and it is released only in finalize; arrangementId DESC returns values 3, 7,
    // 5 as 7, 5, 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * FROM history_table where type =? ORDER BY arrangementId DESC ", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    // Room re-runs call() whenever history_table changes while the LiveData is observed; false
    // means the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"history_table"}, false, new Callable<List<HistoryItem>>() {
      @Override
      public List<HistoryItem> call() throws Exception {
        // Each run opens a fresh cursor over the shared statement and closes it in finally, which
        // leaves the statement ready for the next run.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name on every run; getColumnIndexOrThrow throws if a
          // column such as arrangementId is absent from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfCatergory = CursorUtil.getColumnIndexOrThrow(_cursor, "catergory");
          final int _cursorIndexOfFilepath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
          final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
          final int _cursorIndexOfCatType = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_type");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
          final int _cursorIndexOfArrangementId = CursorUtil.getColumnIndexOrThrow(_cursor, "arrangementId");
          // Sized to the row count; no matching rows yield an empty list, never null.
          final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryItem _item;
            _item = new HistoryItem();
            // id, catType and type are read with getInt and arrangementId with getLong; only the
            // String columns check isNull first.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfFilename)) {
              _item.filename = null;
            } else {
              _item.filename = _cursor.getString(_cursorIndexOfFilename);
            }
            if (_cursor.isNull(_cursorIndexOfCatergory)) {
              _item.category = null;
            } else {
              _item.category = _cursor.getString(_cursorIndexOfCatergory);
            }
            if (_cursor.isNull(_cursorIndexOfFilepath)) {
              _item.filepath = null;
            } else {
              _item.filepath = _cursor.getString(_cursorIndexOfFilepath);
            }
            if (_cursor.isNull(_cursorIndexOfMonth)) {
              _item.month = null;
            } else {
              _item.month = _cursor.getString(_cursorIndexOfMonth);
            }
            _item.catType = _cursor.getInt(_cursorIndexOfCatType);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            if (_cursor.isNull(_cursorIndexOfDatetime)) {
              _item.datetime = null;
            } else {
              _item.datetime = _cursor.getString(_cursorIndexOfDatetime);
            }
            _item.arrangementId = _cursor.getLong(_cursorIndexOfArrangementId);
            _result.add(_item);
          }
          return _result;
        } finally {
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

  // Deletes the rows whose id equals the argument; an id with no row changes nothing and raises no
  // error.
  @Override
  public void deleteById(int id) {
    // Room check that this blocking call is not made inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdQuery.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this call, endTransaction would roll the delete back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released in finally, so the shared statement is returned for reuse even when the delete
      // throws.
      deleteByIdQuery.release(_stmt);
    }
  }

  // Returns the ids of all rows whose filepath equals the argument exactly, in the order SQLite
  // yields them; no match gives an empty list.
  @Override
  public List<Integer> findIdsByFilepath(String file_path) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select id FROM history_table where filepath =?", 1);
    int _argIndex = 1;
    // A null path binds NULL, and filepath = NULL is never true in SQL, so a null argument returns
    // an empty list.
    if (file_path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, file_path);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // Reads position 0, the only selected column; a NULL id would be added as a null element.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after this one read, because the query is built per call rather than kept
      // for re-runs.
      _statement.release();
    }
  }

  // Bind order follows the placeholders: arrangementId is the fifth, filepath the sixth.
  @Override
  public void updateCategory(String category, int cat_type, String month, String date_time,
      String filepath, long arrangement_id) {
    // Overwrites category, cat_type, month, datetime and arrangementId on every row with a
    // matching filepath, e.g. updateCategory("Work", 2, m, d, "/x.pdf", 5) sets those five columns
    // on all rows whose filepath is "/x.pdf".
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateCategoryQuery.acquire();
    int _argIndex = 1;
    if (category == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, category);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, cat_type);
    _argIndex = 3;
    if (month == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, month);
    }
    _argIndex = 4;
    if (date_time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, date_time);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, arrangement_id);
    _argIndex = 6;
    // A null filepath binds NULL, which matches no row, so the call then updates nothing.
    if (filepath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filepath);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // The update is committed only if executeUpdateDelete returns normally; a throw leaves
      // endTransaction to roll it back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateCategoryQuery.release(_stmt);
    }
  }

  // All items go into one transaction. If any insert aborts, for instance on a constraint clash,
  // setTransactionSuccessful is skipped and endTransaction undoes the rows already inserted by
  // this call. An empty argument commits nothing.
  @Override
  public void insertAll(HistoryItem... histories) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(histories);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Reports that no type converters are needed, since every column is bound with bindLong or
  // bindString and read back as an int, long or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
