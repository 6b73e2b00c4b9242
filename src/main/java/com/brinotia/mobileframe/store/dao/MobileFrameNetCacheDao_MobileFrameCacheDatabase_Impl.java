/*
 * Stores and reads MobileFrameNetCache rows, each a Key string with a Content string, on the
 * RoomDatabase given to the constructor. The constructor builds an insertion adapter and a shared
 * delete statement once, and each write then runs in its own transaction on that database. Each
 * read binds one argument to a pooled query, copies every cursor row into a new
 * MobileFrameNetCache, and frees the cursor and the query in a finally block. Reads match either
 * one exact key or every key that starts with a prefix.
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
public final class MobileFrameNetCacheDao_MobileFrameCacheDatabase_Impl implements MobileFrameNetCacheDao {
  private final RoomDatabase __db;

  /**
   * Its statement uses INSERT OR REPLACE, so a row that clashes on a unique or primary key
   * constraint is deleted and the new row is written in its place.
   */
  private final EntityInsertionAdapter<MobileFrameNetCache> __insertionAdapterOfMobileFrameNetCache;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNetCacheFromKey;

  public MobileFrameNetCacheDao_MobileFrameCacheDatabase_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMobileFrameNetCache = new EntityInsertionAdapter<MobileFrameNetCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MobileFrameNetCache` (`Key`,`Content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameNetCache value) {
        // Placeholders start at 1: Key fills slot 1 and Content fills slot 2. A null field is
        // stored as SQL NULL rather than skipped.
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
    __db.assertNotSuspendingTransaction();
    // The whole list goes in under one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row from this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMobileFrameNetCache.insert(netCaches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeNetCacheFromKey(final String key) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNetCacheFromKey.acquire();
    // A null key binds NULL, and Key = NULL is never true in SQL, so nothing is deleted.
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
      // This runs after the transaction ends, even when the delete throws, so the shared statement
      // is free for the next call.
      __preparedStmtOfRemoveNetCacheFromKey.release(_stmt);
    }
  }

  @Override
  public List<MobileFrameNetCache> getNetCacheFromKey(final String key) {
    final String _sql = "SELECT * FROM MobileFrameNetCache WHERE MobileFrameNetCache.`Key` = ?";
    // This takes a pooled query object sized for one bound argument, which must be released once
    // the cursor is finished.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "Key");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "Content");
      // The list is sized from the row count up front. With no matches the loop never runs, and an
      // empty list is returned rather than null.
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
      // Both calls run even when reading a row throws, so the cursor is not leaked and the query
      // object goes back to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MobileFrameNetCache> searchNetCacheFromPrefix(final String Prefix) {
    // This matches keys that start with the argument. A % or _ in the argument acts as a
    // wildcard, and ASCII case is ignored. A null argument makes the whole pattern NULL, so no
    // rows come back.
    final String _sql = "SELECT * FROM MobileFrameNetCache WHERE MobileFrameNetCache.`Key` LIKE ? || '%' ";
    // Example: the argument user becomes the pattern user%, which matches the keys user, user1 and
    // user/42 but not auser.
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

  /**
   * This list is empty because every column maps straight to a String, so no type converters are
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
