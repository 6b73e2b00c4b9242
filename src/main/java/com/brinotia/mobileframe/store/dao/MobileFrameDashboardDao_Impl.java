/*
 * Implements the dashboard data access interface on top of a RoomDatabase, storing and loading
 * MobileFrameDashboard rows. The constructor builds three statement adapters, one each for
 * insert-or-replace, delete and update, and the write methods hand their arguments to these inside
 * a transaction. The two read methods run SQL directly, then map each cursor row onto a new
 * MobileFrameDashboard field by field. Every path takes the shared database handle, and every read
 * closes its cursor and releases its pooled statement before returning.
 */
package com.brinotia.mobileframe.store.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinotia.mobileframe.store.model.MobileFrameDashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MobileFrameDashboardDao_Impl implements MobileFrameDashboardDao {
  // Shared by all three adapters and both queries, so every operation runs against the same
  // database and transaction state.
  private final RoomDatabase __db;

  // Builds its INSERT OR REPLACE statement, so a row that clashes with an existing one replaces it
  // instead of failing the insert.
  private final EntityInsertionAdapter<MobileFrameDashboard> __insertionAdapterOfMobileFrameDashboard;

  // Deletes by DashboardID alone, so only that field of the passed object matters.
  private final EntityDeletionOrUpdateAdapter<MobileFrameDashboard> __deletionAdapterOfMobileFrameDashboard;

  // Rewrites every column of the row whose DashboardID matches the passed object.
  private final EntityDeletionOrUpdateAdapter<MobileFrameDashboard> __updateAdapterOfMobileFrameDashboard;

  public MobileFrameDashboardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMobileFrameDashboard = new EntityInsertionAdapter<MobileFrameDashboard>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MobileFrameDashboard` (`DashboardID`,`DashboardVersionID`,`ZipURL`,`FilePath`,`Files`,`TimeUpdated`,`DefaultBackgroundColor`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameDashboard value) {
        // Bind positions 1 to 7 follow the column order in the INSERT text, so the two must change
        // together; the two id fields are bound with no null check.
        stmt.bindLong(1, value.DashboardID);
        stmt.bindLong(2, value.DashboardVersionID);
        // Each text column is bound as SQL NULL when its field is null, so a later read gets null
        // back and not a string.
        if (value.ZipURL == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ZipURL);
        }
        if (value.FilePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.FilePath);
        }
        if (value.Files == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Files);
        }
        if (value.TimeUpdated == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.TimeUpdated);
        }
        if (value.DefaultBackgroundColor == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.DefaultBackgroundColor);
        }
      }
    };
    this.__deletionAdapterOfMobileFrameDashboard = new EntityDeletionOrUpdateAdapter<MobileFrameDashboard>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MobileFrameDashboard` WHERE `DashboardID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameDashboard value) {
        stmt.bindLong(1, value.DashboardID);
      }
    };
    this.__updateAdapterOfMobileFrameDashboard = new EntityDeletionOrUpdateAdapter<MobileFrameDashboard>(__db) {
      @Override
      public String createQuery() {
        // SET DashboardID and WHERE DashboardID take the same value, so the key never changes. If
        // no row has that id, nothing is written and no error is raised.
        return "UPDATE OR ABORT `MobileFrameDashboard` SET `DashboardID` = ?,`DashboardVersionID` = ?,`ZipURL` = ?,`FilePath` = ?,`Files` = ?,`TimeUpdated` = ?,`DefaultBackgroundColor` = ? WHERE `DashboardID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameDashboard value) {
        stmt.bindLong(1, value.DashboardID);
        stmt.bindLong(2, value.DashboardVersionID);
        if (value.ZipURL == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ZipURL);
        }
        if (value.FilePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.FilePath);
        }
        if (value.Files == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Files);
        }
        if (value.TimeUpdated == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.TimeUpdated);
        }
        if (value.DefaultBackgroundColor == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.DefaultBackgroundColor);
        }
        // Parameter 8 is the WHERE key, bound from the same DashboardID as parameter 1.
        stmt.bindLong(8, value.DashboardID);
      }
    };
  }

  @Override
  public void insertDashboards(final List<MobileFrameDashboard> mobileFrameDashboards) {
    // Each write first calls assertNotSuspendingTransaction, so the blocking call is not mixed
    // into a suspending transaction on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through one transaction. If any row throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back every row from this call; an empty list commits
      // nothing.
      __insertionAdapterOfMobileFrameDashboard.insert(mobileFrameDashboards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MobileFrameDashboard mobileFrameDashboards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows from handle is discarded, so deleting a dashboard that is not
      // stored passes silently.
      __deletionAdapterOfMobileFrameDashboard.handle(mobileFrameDashboards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MobileFrameDashboard mobileFrameDashboard) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, an update that matches no row commits an unchanged table.
      __updateAdapterOfMobileFrameDashboard.handle(mobileFrameDashboard);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MobileFrameDashboard> getAllDashboards() {
    final String _sql = "SELECT * FROM MobileFrameDashboard";
    // The statement comes from a pool with zero bind arguments and must be released in the finally
    // block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws at
      // this point instead of giving wrong data.
      final int _cursorIndexOfDashboardID = CursorUtil.getColumnIndexOrThrow(_cursor, "DashboardID");
      final int _cursorIndexOfDashboardVersionID = CursorUtil.getColumnIndexOrThrow(_cursor, "DashboardVersionID");
      final int _cursorIndexOfZipURL = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipURL");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FilePath");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "Files");
      final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeUpdated");
      final int _cursorIndexOfDefaultBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "DefaultBackgroundColor");
      // The list is sized to the row count, and an empty table returns an empty list, never null.
      final List<MobileFrameDashboard> _result = new ArrayList<MobileFrameDashboard>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MobileFrameDashboard _item;
        _item = new MobileFrameDashboard();
        _item.DashboardID = _cursor.getInt(_cursorIndexOfDashboardID);
        _item.DashboardVersionID = _cursor.getInt(_cursorIndexOfDashboardVersionID);
        // isNull is checked before getString, so a stored NULL becomes a null field.
        if (_cursor.isNull(_cursorIndexOfZipURL)) {
          _item.ZipURL = null;
        } else {
          _item.ZipURL = _cursor.getString(_cursorIndexOfZipURL);
        }
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _item.FilePath = null;
        } else {
          _item.FilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _item.Files = null;
        } else {
          _item.Files = _cursor.getString(_cursorIndexOfFiles);
        }
        if (_cursor.isNull(_cursorIndexOfTimeUpdated)) {
          _item.TimeUpdated = null;
        } else {
          _item.TimeUpdated = _cursor.getString(_cursorIndexOfTimeUpdated);
        }
        if (_cursor.isNull(_cursorIndexOfDefaultBackgroundColor)) {
          _item.DefaultBackgroundColor = null;
        } else {
          _item.DefaultBackgroundColor = _cursor.getString(_cursorIndexOfDefaultBackgroundColor);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both success and exception: the cursor is closed first, then the statement goes
      // back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MobileFrameDashboard getDashboardFromDashboardID(final String dashboardID) {
    final String _sql = "SELECT * FROM MobileFrameDashboard WHERE DashboardID = ?";
    // One bind slot, for the id in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL; DashboardID = NULL is never true, so the query finds no row and
    // the method returns null.
    if (dashboardID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dashboardID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDashboardID = CursorUtil.getColumnIndexOrThrow(_cursor, "DashboardID");
      final int _cursorIndexOfDashboardVersionID = CursorUtil.getColumnIndexOrThrow(_cursor, "DashboardVersionID");
      final int _cursorIndexOfZipURL = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipURL");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FilePath");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "Files");
      final int _cursorIndexOfTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeUpdated");
      final int _cursorIndexOfDefaultBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "DefaultBackgroundColor");
      final MobileFrameDashboard _result;
      // Only the first row is read. For example, a query for id "7" with no stored row 7 skips
      // this branch and returns null.
      if(_cursor.moveToFirst()) {
        _result = new MobileFrameDashboard();
        _result.DashboardID = _cursor.getInt(_cursorIndexOfDashboardID);
        _result.DashboardVersionID = _cursor.getInt(_cursorIndexOfDashboardVersionID);
        if (_cursor.isNull(_cursorIndexOfZipURL)) {
          _result.ZipURL = null;
        } else {
          _result.ZipURL = _cursor.getString(_cursorIndexOfZipURL);
        }
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _result.FilePath = null;
        } else {
          _result.FilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _result.Files = null;
        } else {
          _result.Files = _cursor.getString(_cursorIndexOfFiles);
        }
        if (_cursor.isNull(_cursorIndexOfTimeUpdated)) {
          _result.TimeUpdated = null;
        } else {
          _result.TimeUpdated = _cursor.getString(_cursorIndexOfTimeUpdated);
        }
        if (_cursor.isNull(_cursorIndexOfDefaultBackgroundColor)) {
          _result.DefaultBackgroundColor = null;
        } else {
          _result.DefaultBackgroundColor = _cursor.getString(_cursorIndexOfDefaultBackgroundColor);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, as every mapped field is an int or a String that binds directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
