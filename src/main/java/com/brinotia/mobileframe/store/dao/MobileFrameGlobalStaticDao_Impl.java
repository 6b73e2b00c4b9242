/*
 * Maps MobileFrameGlobalStatic objects to rows of the MobileFrameGlobalStatic table and back,
 * implementing MobileFrameGlobalStaticDao on a Room database. The constructor builds three
 * statement adapters, one each for insert, delete and update. All three share the database handle
 * and bind the entity's thirteen string fields to SQL parameters in a fixed column order. Each
 * write method wraps its adapter call in its own transaction. The two read methods run a pooled
 * query, copy each cursor row field by field into a new entity, and release the cursor and
 * statement in a finally block. Every column is read and written as text, with Java null mapped to
 * SQL NULL.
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

import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MobileFrameGlobalStaticDao_Impl implements MobileFrameGlobalStaticDao {
  /**
   * Database handle given to every adapter and used by every query, so all reads and writes in
   * this class go through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE; only insertAll uses it.
   */
  private final EntityInsertionAdapter<MobileFrameGlobalStatic> __insertionAdapterOfMobileFrameGlobalStatic;

  /**
   * Deletes the row matched on EncompassID; only delete uses it.
   */
  private final EntityDeletionOrUpdateAdapter<MobileFrameGlobalStatic> __deletionAdapterOfMobileFrameGlobalStatic;

  /**
   * Rewrites every column of the row matched on EncompassID; only update uses it.
   */
  private final EntityDeletionOrUpdateAdapter<MobileFrameGlobalStatic> __updateAdapterOfMobileFrameGlobalStatic;

  /**
   * Builds the three write adapters once, so each later call reuses the same SQL text instead of
   * building it again.
   */
  public MobileFrameGlobalStaticDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMobileFrameGlobalStatic = new EntityInsertionAdapter<MobileFrameGlobalStatic>(__db) {
      @Override
      public String createQuery() {
        // On a unique or primary-key conflict, REPLACE removes the clashing row and inserts the
        // new one, so inserting an entity whose key already exists overwrites it instead of
        // failing. The 13 placeholders follow the column list in order.
        return "INSERT OR REPLACE INTO `MobileFrameGlobalStatic` (`EncompassID`,`MajorVersion`,`EntryDashboardID`,`ExceptionDashboardID`,`EChatDashboardID`,`EChatServerUrl`,`EncompassDBServer`,`GlobalZipURL`,`MobileFrameAppZipURL`,`MobileFrameAppZipTimeUpdated`,`Files`,`FilePath`,`IsTestDatabase`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameGlobalStatic value) {
        // Parameter indexes start at 1 and must follow the column order in createQuery. A null
        // field is bound as SQL NULL rather than skipped, so a replaced row loses any earlier
        // value in that column.
        if (value.EncompassID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.EncompassID);
        }
        if (value.MajorVersion == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.MajorVersion);
        }
        if (value.EntryDashboardID == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.EntryDashboardID);
        }
        if (value.ExceptionDashboardID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ExceptionDashboardID);
        }
        if (value.EChatDashboardID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.EChatDashboardID);
        }
        if (value.EChatServerUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.EChatServerUrl);
        }
        if (value.EncompassDBServer == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.EncompassDBServer);
        }
        if (value.GlobalZipURL == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.GlobalZipURL);
        }
        if (value.MobileFrameAppZipURL == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.MobileFrameAppZipURL);
        }
        if (value.MobileFrameAppZipTimeUpdated == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.MobileFrameAppZipTimeUpdated);
        }
        if (value.Files == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Files);
        }
        if (value.FilePath == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.FilePath);
        }
        if (value.IsTestDatabase == null) {
          stmt.bindNull(13);
        } else {
          // IsTestDatabase is stored as text like every other column, so whatever string the
          // caller set is kept as is, with no boolean conversion.
          stmt.bindString(13, value.IsTestDatabase);
        }
      }
    };
    this.__deletionAdapterOfMobileFrameGlobalStatic = new EntityDeletionOrUpdateAdapter<MobileFrameGlobalStatic>(__db) {
      @Override
      public String createQuery() {
        // Only EncompassID is bound, so the other fields of the passed entity have no effect. A
        // null EncompassID binds NULL, and `= NULL` is never true in SQL, so then nothing is
        // deleted.
        return "DELETE FROM `MobileFrameGlobalStatic` WHERE `EncompassID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameGlobalStatic value) {
        if (value.EncompassID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.EncompassID);
        }
      }
    };
    this.__updateAdapterOfMobileFrameGlobalStatic = new EntityDeletionOrUpdateAdapter<MobileFrameGlobalStatic>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and throw, which leaves the
        // transaction opened in update unmarked so it rolls back. Parameters 1 to 13 are the new
        // values and parameter 14 is the WHERE key.
        return "UPDATE OR ABORT `MobileFrameGlobalStatic` SET `EncompassID` = ?,`MajorVersion` = ?,`EntryDashboardID` = ?,`ExceptionDashboardID` = ?,`EChatDashboardID` = ?,`EChatServerUrl` = ?,`EncompassDBServer` = ?,`GlobalZipURL` = ?,`MobileFrameAppZipURL` = ?,`MobileFrameAppZipTimeUpdated` = ?,`Files` = ?,`FilePath` = ?,`IsTestDatabase` = ? WHERE `EncompassID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameGlobalStatic value) {
        if (value.EncompassID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.EncompassID);
        }
        if (value.MajorVersion == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.MajorVersion);
        }
        if (value.EntryDashboardID == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.EntryDashboardID);
        }
        if (value.ExceptionDashboardID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ExceptionDashboardID);
        }
        if (value.EChatDashboardID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.EChatDashboardID);
        }
        if (value.EChatServerUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.EChatServerUrl);
        }
        if (value.EncompassDBServer == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.EncompassDBServer);
        }
        if (value.GlobalZipURL == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.GlobalZipURL);
        }
        if (value.MobileFrameAppZipURL == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.MobileFrameAppZipURL);
        }
        if (value.MobileFrameAppZipTimeUpdated == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.MobileFrameAppZipTimeUpdated);
        }
        if (value.Files == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Files);
        }
        if (value.FilePath == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.FilePath);
        }
        if (value.IsTestDatabase == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.IsTestDatabase);
        }
        // The WHERE key comes from the same EncompassID as the SET value in parameter 1, so update
        // can never move a row to another key. If no row has that key, nothing changes and no row
        // is inserted.
        if (value.EncompassID == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.EncompassID);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<MobileFrameGlobalStatic> globalStatic) {
    // Room's check that no suspending transaction is in progress before this blocking transaction
    // is opened; it throws otherwise.
    __db.assertNotSuspendingTransaction();
    // The whole list is inserted in one transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls everything back, so the list is
    // stored entirely or not at all.
    __db.beginTransaction();
    try {
      // An empty list runs no statement, and the transaction commits with no change.
      __insertionAdapterOfMobileFrameGlobalStatic.insert(globalStatic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MobileFrameGlobalStatic globalStatic) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is dropped here, so callers cannot tell
      // whether any row matched.
      __deletionAdapterOfMobileFrameGlobalStatic.handle(globalStatic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MobileFrameGlobalStatic globalStatic) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As in delete, the affected-row count is dropped, so an entity with no matching row changes
      // nothing and raises no error.
      __updateAdapterOfMobileFrameGlobalStatic.handle(globalStatic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MobileFrameGlobalStatic> getAllGlobalStatic() {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them and callers
    // should not rely on it.
    final String _sql = "SELECT * FROM MobileFrameGlobalStatic";
    // Taken from a shared pool with zero bind arguments. It must be released, which the finally
    // block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not first copied into memory, and null means no cancellation
    // signal. The cursor stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws here
      // rather than letting a wrong field be read, so SELECT * needs all thirteen columns present.
      final int _cursorIndexOfEncompassID = CursorUtil.getColumnIndexOrThrow(_cursor, "EncompassID");
      final int _cursorIndexOfMajorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "MajorVersion");
      final int _cursorIndexOfEntryDashboardID = CursorUtil.getColumnIndexOrThrow(_cursor, "EntryDashboardID");
      final int _cursorIndexOfExceptionDashboardID = CursorUtil.getColumnIndexOrThrow(_cursor, "ExceptionDashboardID");
      final int _cursorIndexOfEChatDashboardID = CursorUtil.getColumnIndexOrThrow(_cursor, "EChatDashboardID");
      final int _cursorIndexOfEChatServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "EChatServerUrl");
      final int _cursorIndexOfEncompassDBServer = CursorUtil.getColumnIndexOrThrow(_cursor, "EncompassDBServer");
      final int _cursorIndexOfGlobalZipURL = CursorUtil.getColumnIndexOrThrow(_cursor, "GlobalZipURL");
      final int _cursorIndexOfMobileFrameAppZipURL = CursorUtil.getColumnIndexOrThrow(_cursor, "MobileFrameAppZipURL");
      final int _cursorIndexOfMobileFrameAppZipTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "MobileFrameAppZipTimeUpdated");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "Files");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FilePath");
      final int _cursorIndexOfIsTestDatabase = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTestDatabase");
      // Sized from the row count so the list does not have to grow during the loop.
      final List<MobileFrameGlobalStatic> _result = new ArrayList<MobileFrameGlobalStatic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MobileFrameGlobalStatic _item;
        _item = new MobileFrameGlobalStatic();
        // Each column is checked for NULL before getString, so SQL NULL becomes a Java null field
        // by field.
        if (_cursor.isNull(_cursorIndexOfEncompassID)) {
          _item.EncompassID = null;
        } else {
          _item.EncompassID = _cursor.getString(_cursorIndexOfEncompassID);
        }
        if (_cursor.isNull(_cursorIndexOfMajorVersion)) {
          _item.MajorVersion = null;
        } else {
          _item.MajorVersion = _cursor.getString(_cursorIndexOfMajorVersion);
        }
        if (_cursor.isNull(_cursorIndexOfEntryDashboardID)) {
          _item.EntryDashboardID = null;
        } else {
          _item.EntryDashboardID = _cursor.getString(_cursorIndexOfEntryDashboardID);
        }
        if (_cursor.isNull(_cursorIndexOfExceptionDashboardID)) {
          _item.ExceptionDashboardID = null;
        } else {
          _item.ExceptionDashboardID = _cursor.getString(_cursorIndexOfExceptionDashboardID);
        }
        if (_cursor.isNull(_cursorIndexOfEChatDashboardID)) {
          _item.EChatDashboardID = null;
        } else {
          _item.EChatDashboardID = _cursor.getString(_cursorIndexOfEChatDashboardID);
        }
        if (_cursor.isNull(_cursorIndexOfEChatServerUrl)) {
          _item.EChatServerUrl = null;
        } else {
          _item.EChatServerUrl = _cursor.getString(_cursorIndexOfEChatServerUrl);
        }
        if (_cursor.isNull(_cursorIndexOfEncompassDBServer)) {
          _item.EncompassDBServer = null;
        } else {
          _item.EncompassDBServer = _cursor.getString(_cursorIndexOfEncompassDBServer);
        }
        if (_cursor.isNull(_cursorIndexOfGlobalZipURL)) {
          _item.GlobalZipURL = null;
        } else {
          _item.GlobalZipURL = _cursor.getString(_cursorIndexOfGlobalZipURL);
        }
        if (_cursor.isNull(_cursorIndexOfMobileFrameAppZipURL)) {
          _item.MobileFrameAppZipURL = null;
        } else {
          _item.MobileFrameAppZipURL = _cursor.getString(_cursorIndexOfMobileFrameAppZipURL);
        }
        if (_cursor.isNull(_cursorIndexOfMobileFrameAppZipTimeUpdated)) {
          _item.MobileFrameAppZipTimeUpdated = null;
        } else {
          _item.MobileFrameAppZipTimeUpdated = _cursor.getString(_cursorIndexOfMobileFrameAppZipTimeUpdated);
        }
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _item.Files = null;
        } else {
          _item.Files = _cursor.getString(_cursorIndexOfFiles);
        }
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _item.FilePath = null;
        } else {
          _item.FilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfIsTestDatabase)) {
          _item.IsTestDatabase = null;
        } else {
          _item.IsTestDatabase = _cursor.getString(_cursorIndexOfIsTestDatabase);
        }
        _result.add(_item);
      }
      // An empty table gives an empty list, never null.
      return _result;
    } finally {
      // Runs even when reading a row throws: the cursor is closed first and the pooled statement
      // is then released, so neither is left open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MobileFrameGlobalStatic getGlobalStaticFromEncompassID(final String encompassID) {
    // Filters on EncompassID only. The trailing space in the SQL has no effect.
    final String _sql = "SELECT * FROM MobileFrameGlobalStatic WHERE MobileFrameGlobalStatic.EncompassID = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL. Since `= NULL` never matches in SQL, the method then
    // returns null.
    if (encompassID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, encompassID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEncompassID = CursorUtil.getColumnIndexOrThrow(_cursor, "EncompassID");
      final int _cursorIndexOfMajorVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "MajorVersion");
      final int _cursorIndexOfEntryDashboardID = CursorUtil.getColumnIndexOrThrow(_cursor, "EntryDashboardID");
      final int _cursorIndexOfExceptionDashboardID = CursorUtil.getColumnIndexOrThrow(_cursor, "ExceptionDashboardID");
      final int _cursorIndexOfEChatDashboardID = CursorUtil.getColumnIndexOrThrow(_cursor, "EChatDashboardID");
      final int _cursorIndexOfEChatServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "EChatServerUrl");
      final int _cursorIndexOfEncompassDBServer = CursorUtil.getColumnIndexOrThrow(_cursor, "EncompassDBServer");
      final int _cursorIndexOfGlobalZipURL = CursorUtil.getColumnIndexOrThrow(_cursor, "GlobalZipURL");
      final int _cursorIndexOfMobileFrameAppZipURL = CursorUtil.getColumnIndexOrThrow(_cursor, "MobileFrameAppZipURL");
      final int _cursorIndexOfMobileFrameAppZipTimeUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "MobileFrameAppZipTimeUpdated");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "Files");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FilePath");
      final int _cursorIndexOfIsTestDatabase = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTestDatabase");
      final MobileFrameGlobalStatic _result;
      // Only the first row is read. If several rows shared one EncompassID, which one is returned
      // is not defined, because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new MobileFrameGlobalStatic();
        if (_cursor.isNull(_cursorIndexOfEncompassID)) {
          _result.EncompassID = null;
        } else {
          _result.EncompassID = _cursor.getString(_cursorIndexOfEncompassID);
        }
        if (_cursor.isNull(_cursorIndexOfMajorVersion)) {
          _result.MajorVersion = null;
        } else {
          _result.MajorVersion = _cursor.getString(_cursorIndexOfMajorVersion);
        }
        if (_cursor.isNull(_cursorIndexOfEntryDashboardID)) {
          _result.EntryDashboardID = null;
        } else {
          _result.EntryDashboardID = _cursor.getString(_cursorIndexOfEntryDashboardID);
        }
        if (_cursor.isNull(_cursorIndexOfExceptionDashboardID)) {
          _result.ExceptionDashboardID = null;
        } else {
          _result.ExceptionDashboardID = _cursor.getString(_cursorIndexOfExceptionDashboardID);
        }
        if (_cursor.isNull(_cursorIndexOfEChatDashboardID)) {
          _result.EChatDashboardID = null;
        } else {
          _result.EChatDashboardID = _cursor.getString(_cursorIndexOfEChatDashboardID);
        }
        if (_cursor.isNull(_cursorIndexOfEChatServerUrl)) {
          _result.EChatServerUrl = null;
        } else {
          _result.EChatServerUrl = _cursor.getString(_cursorIndexOfEChatServerUrl);
        }
        if (_cursor.isNull(_cursorIndexOfEncompassDBServer)) {
          _result.EncompassDBServer = null;
        } else {
          _result.EncompassDBServer = _cursor.getString(_cursorIndexOfEncompassDBServer);
        }
        if (_cursor.isNull(_cursorIndexOfGlobalZipURL)) {
          _result.GlobalZipURL = null;
        } else {
          _result.GlobalZipURL = _cursor.getString(_cursorIndexOfGlobalZipURL);
        }
        if (_cursor.isNull(_cursorIndexOfMobileFrameAppZipURL)) {
          _result.MobileFrameAppZipURL = null;
        } else {
          _result.MobileFrameAppZipURL = _cursor.getString(_cursorIndexOfMobileFrameAppZipURL);
        }
        if (_cursor.isNull(_cursorIndexOfMobileFrameAppZipTimeUpdated)) {
          _result.MobileFrameAppZipTimeUpdated = null;
        } else {
          _result.MobileFrameAppZipTimeUpdated = _cursor.getString(_cursorIndexOfMobileFrameAppZipTimeUpdated);
        }
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _result.Files = null;
        } else {
          _result.Files = _cursor.getString(_cursorIndexOfFiles);
        }
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _result.FilePath = null;
        } else {
          _result.FilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfIsTestDatabase)) {
          _result.IsTestDatabase = null;
        } else {
          _result.IsTestDatabase = _cursor.getString(_cursorIndexOfIsTestDatabase);
        }
      } else {
        // No matching row gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns no type converters, because every column maps directly to a String field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
