/*
 * Stores and reads MobileFrameNetCache rows, each a Key string paired with a Content string, on
 * the RoomDatabase passed to the constructor. The insert adapter and the delete statement are
 * built once, bound to that database, and reused on every call. Inserts and deletes each run in
 * their own transaction. Lookups bind one argument to a pooled query, turn each cursor row into a
 * new MobileFrameNetCache, and close and release everything in a finally block. They match by
 * exact key or by key prefix.
 */
package com.brinotia.mobileframe.store.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinotia.mobileframe.store.model.MobileFrameNetCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MobileFrameNetCacheDao_MobileFrameResourceDatabase_Impl implements MobileFrameNetCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MobileFrameNetCache> __insertionAdapterOfMobileFrameNetCache;

  /**
   * A single compiled DELETE is reused across calls. Each acquire must be matched by a release, or
   * the statement cannot be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveNetCacheFromKey;

  public MobileFrameNetCacheDao_MobileFrameResourceDatabase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMobileFrameNetCache = new EntityInsertionAdapter<MobileFrameNetCache>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, writing a row that breaks a unique or primary key constraint
        // first removes the existing row and then inserts the new one.
        return "INSERT OR REPLACE INTO `MobileFrameNetCache` (`Key`,`Content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameNetCache value) {
        if (value.Key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.Key);
        }
        if (value.Content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Content);
        }
      }
    };
    this.__preparedStmtOfRemoveNetCacheFromKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MobileFrameNetCache WHERE MobileFrameNetCache.`Key` = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertNetCache(final List<MobileFrameNetCache> netCaches) {
    // Room checks here, before the blocking transaction opens, that the call is not made from
    // inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMobileFrameNetCache.insert(netCaches);
      __db.setTransactionSuccessful();
    } finally {
      // If insert throws, the success flag was never set, so ending the transaction rolls back
      // every row from this list.
      __db.endTransaction();
    }
  }

  @Override
  public void removeNetCacheFromKey(final String key) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins, and it is released only
    // after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNetCacheFromKey.acquire();
    if (key == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, key);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveNetCacheFromKey.release(_stmt);
    }
  }

  @Override
  public List<MobileFrameNetCache> getNetCacheFromKey(final String key) {
    final String _sql = "SELECT * FROM MobileFrameNetCache WHERE MobileFrameNetCache.`Key` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL here makes the comparison Key = NULL, which never holds, so the result is an
    // empty list.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument returns the cursor as it is rather than a copy, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // This throws if the result has no such column, so a schema mismatch fails here instead of
      // filling fields with the wrong data.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "Key");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "Content");
      final List<MobileFrameNetCache> _result = new ArrayList<MobileFrameNetCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MobileFrameNetCache _item;
        _item = new MobileFrameNetCache();
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.Key = null;
        } else {
          _item.Key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.Content = null;
        } else {
          _item.Content = _cursor.getString(_cursorIndexOfContent);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MobileFrameNetCache> searchNetCacheFromPrefix(final String Prefix) {
    // The argument must stand at the start of the key. Any % or _ inside it acts as a wildcard,
    // and ASCII letters match regardless of case. A null argument turns the pattern into NULL and
    // returns nothing.
    final String _sql = "SELECT * FROM MobileFrameNetCache WHERE MobileFrameNetCache.`Key` LIKE ? || '%' ";
    // Example: the argument img_ becomes the pattern img_%. Because _ matches any single
    // character, it matches both img_1 and imgA1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (Prefix == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, Prefix);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "Key");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "Content");
      // The query has no ORDER BY, so rows arrive in whatever order SQLite returns them, and no
      // match gives an empty list.
      final List<MobileFrameNetCache> _result = new ArrayList<MobileFrameNetCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MobileFrameNetCache _item;
        _item = new MobileFrameNetCache();
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.Key = null;
        } else {
          _item.Key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.Content = null;
        } else {
          _item.Content = _cursor.getString(_cursorIndexOfContent);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // These run whether the loop finished or threw, so the cursor is closed and the pooled query
      // is returned.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
