/*
 * Writes and reads MobileFrameSystemError rows, each made of a numeric SystemErrorID and five
 * nullable strings, on the RoomDatabase given to the constructor. Inserts pass a list through one
 * insertion adapter inside a single transaction. Two reads share the same path: they acquire an
 * argument-free query, map every cursor row into a new MobileFrameSystemError, and release the
 * cursor and the query in a finally block. One read returns every row, and the other returns only
 * the row holding the highest SystemErrorID.
 */
package com.brinotia.mobileframe.store.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinotia.mobileframe.store.model.MobileFrameSystemError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MobileFrameSystemErrorDao_Impl implements MobileFrameSystemErrorDao {
  private final RoomDatabase __db;

  /**
   * This adapter is built once in the constructor and reused for every insertSystemErrors call on
   * this instance.
   */
  private final EntityInsertionAdapter<MobileFrameSystemError> __insertionAdapterOfMobileFrameSystemError;

  public MobileFrameSystemErrorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMobileFrameSystemError = new EntityInsertionAdapter<MobileFrameSystemError>(__db) {
      @Override
      public String createQuery() {
        // There are six placeholders, filled in column order. OR REPLACE means a row that clashes
        // on a unique or primary key constraint, such as a repeated SystemErrorID if that is the
        // key, is replaced.
        return "INSERT OR REPLACE INTO `MobileFrameSystemError` (`SystemErrorID`,`SystemError`,`SystemErrorTitle`,`Page`,`SystemErrorType`,`SystemTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameSystemError value) {
        // SystemErrorID is a primitive long, so it is always bound as a number and needs no null
        // branch, unlike the five string fields below.
        stmt.bindLong(1, value.SystemErrorID);
        if (value.SystemError == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.SystemError);
        }
        if (value.SystemErrorTitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.SystemErrorTitle);
        }
        if (value.Page == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Page);
        }
        if (value.SystemErrorType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.SystemErrorType);
        }
        if (value.SystemTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.SystemTime);
        }
      }
    };
  }

  @Override
  public void insertSystemErrors(final List<MobileFrameSystemError> SystemErrors) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every error in the list is written under one transaction. If any insert throws, the
      // success mark is skipped and endTransaction undoes the whole batch.
      __insertionAdapterOfMobileFrameSystemError.insert(SystemErrors);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MobileFrameSystemError> getAllSystemErrors() {
    final String _sql = "SELECT * FROM MobileFrameSystemError";
    // The query takes no arguments, so the pooled statement is acquired with an argument count of
    // 0 and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws here
      // rather than on some later row.
      final int _cursorIndexOfSystemErrorID = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemErrorID");
      final int _cursorIndexOfSystemError = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemError");
      final int _cursorIndexOfSystemErrorTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemErrorTitle");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "Page");
      final int _cursorIndexOfSystemErrorType = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemErrorType");
      final int _cursorIndexOfSystemTime = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemTime");
      // The list is sized from the cursor count. An empty table returns an empty list, never null.
      final List<MobileFrameSystemError> _result = new ArrayList<MobileFrameSystemError>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MobileFrameSystemError _item;
        _item = new MobileFrameSystemError();
        // The ID is read with getLong directly, matching the primitive field, while each string
        // column is checked for NULL first.
        _item.SystemErrorID = _cursor.getLong(_cursorIndexOfSystemErrorID);
        if (_cursor.isNull(_cursorIndexOfSystemError)) {
          _item.SystemError = null;
        } else {
          _item.SystemError = _cursor.getString(_cursorIndexOfSystemError);
        }
        if (_cursor.isNull(_cursorIndexOfSystemErrorTitle)) {
          _item.SystemErrorTitle = null;
        } else {
          _item.SystemErrorTitle = _cursor.getString(_cursorIndexOfSystemErrorTitle);
        }
        if (_cursor.isNull(_cursorIndexOfPage)) {
          _item.Page = null;
        } else {
          _item.Page = _cursor.getString(_cursorIndexOfPage);
        }
        if (_cursor.isNull(_cursorIndexOfSystemErrorType)) {
          _item.SystemErrorType = null;
        } else {
          _item.SystemErrorType = _cursor.getString(_cursorIndexOfSystemErrorType);
        }
        if (_cursor.isNull(_cursorIndexOfSystemTime)) {
          _item.SystemTime = null;
        } else {
          _item.SystemTime = _cursor.getString(_cursorIndexOfSystemTime);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing happen here even if mapping a row throws, so the cursor is not
      // leaked and the pooled query can be reused.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MobileFrameSystemError> getTheLastSystemError() {
    // The subquery finds the largest ID, and the outer query returns the row holding it. Example:
    // with IDs 3, 7 and 5, MAX is 7, and the list holds only the row with ID 7. On an empty table
    // MAX yields NULL, SystemErrorID = NULL matches nothing, and the list comes back empty.
    final String _sql = "SELECT * FROM MobileFrameSystemError WHERE SystemErrorID = (SELECT MAX(SystemErrorID) FROM MobileFrameSystemError) LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSystemErrorID = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemErrorID");
      final int _cursorIndexOfSystemError = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemError");
      final int _cursorIndexOfSystemErrorTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemErrorTitle");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "Page");
      final int _cursorIndexOfSystemErrorType = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemErrorType");
      final int _cursorIndexOfSystemTime = CursorUtil.getColumnIndexOrThrow(_cursor, "SystemTime");
      // Because of LIMIT 1, this list holds at most one element, even if several rows share the
      // highest ID.
      final List<MobileFrameSystemError> _result = new ArrayList<MobileFrameSystemError>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MobileFrameSystemError _item;
        _item = new MobileFrameSystemError();
        _item.SystemErrorID = _cursor.getLong(_cursorIndexOfSystemErrorID);
        if (_cursor.isNull(_cursorIndexOfSystemError)) {
          _item.SystemError = null;
        } else {
          _item.SystemError = _cursor.getString(_cursorIndexOfSystemError);
        }
        if (_cursor.isNull(_cursorIndexOfSystemErrorTitle)) {
          _item.SystemErrorTitle = null;
        } else {
          _item.SystemErrorTitle = _cursor.getString(_cursorIndexOfSystemErrorTitle);
        }
        if (_cursor.isNull(_cursorIndexOfPage)) {
          _item.Page = null;
        } else {
          _item.Page = _cursor.getString(_cursorIndexOfPage);
        }
        if (_cursor.isNull(_cursorIndexOfSystemErrorType)) {
          _item.SystemErrorType = null;
        } else {
          _item.SystemErrorType = _cursor.getString(_cursorIndexOfSystemErrorType);
        }
        if (_cursor.isNull(_cursorIndexOfSystemTime)) {
          _item.SystemTime = null;
        } else {
          _item.SystemTime = _cursor.getString(_cursorIndexOfSystemTime);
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
   * No type converters are listed, since every column is a long or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
