/*
 * Stores and reads MobileFrameUserInfo records in the MobileFrameUserInfo table through Room,
 * using one RoomDatabase handle shared by every method. On the write side, insertUserInfo opens a
 * transaction and hands the list to an insertion adapter, which binds each object's 21 fields by
 * position into a single INSERT OR REPLACE statement. On the read side, both queries resolve
 * column positions by name, walk the cursor, and copy each column back into a fresh object.
 * Nullable integers and booleans are null-checked column by column so that SQL NULL stays null
 * rather than becoming 0 or false. The column list in the insert SQL and the numeric indices in
 * bind must stay in the same order, or values land in the wrong columns.
 */
package com.brinotia.mobileframe.store.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brinotia.mobileframe.store.model.MobileFrameUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Silences unchecked and deprecation warnings for the whole class, which come from the Room helper
 * calls and raw generic use below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MobileFrameUserInfoDao_Impl implements MobileFrameUserInfoDao {
  // The database every method runs against; the same instance is passed to the insertion adapter
  // so inserts share its connection and transactions.
  private final RoomDatabase db;

  // Built once in the constructor and reused for every insert, so the insert SQL is prepared once
  // and rebound per entity.
  private final EntityInsertionAdapter<MobileFrameUserInfo> __insertionAdapterOfMobileFrameUserInfo;

  // Needs the RoomDatabase that owns the MobileFrameUserInfo table; nothing else is set up, so the
  // DAO is usable as soon as this returns.
  public MobileFrameUserInfoDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfMobileFrameUserInfo = new EntityInsertionAdapter<MobileFrameUserInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose key clashes with an existing row deletes and replaces it
        // instead of aborting the insert, so saving the same user twice overwrites the older copy.
        // The 21 placeholders map one-to-one, left to right, onto the indices 1 to 21 used in
        // bind.
        return "INSERT OR REPLACE INTO `MobileFrameUserInfo` (`AuthenticationID`,`Email`,`Phone`,`UserID`,`UserName`,`FullName`,`UserAvatarThumbnailURL`,`RoleID`,`UserAvatarURL`,`EncompassSessionID`,`UserType`,`Permissions`,`SessionExpireTime`,`IsImpersonateUser`,`DateFormat`,`TimeFormat`,`PhoneFormat`,`CurrencySymbol`,`CurrencyDecimals`,`CurrencyGroupDigits`,`CurrencyUseParForNeg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileFrameUserInfo value) {
        // Slot 1 is AuthenticationID, the column getUserInfoFromAuthenticationID filters on.
        if (value.AuthenticationID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.AuthenticationID);
        }
        if (value.Email == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Email);
        }
        if (value.Phone == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Phone);
        }
        if (value.UserID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.UserID);
        }
        if (value.UserName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.UserName);
        }
        if (value.FullName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.FullName);
        }
        if (value.UserAvatarThumbnailURL == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.UserAvatarThumbnailURL);
        }
        if (value.RoleID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.RoleID);
        }
        if (value.UserAvatarURL == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.UserAvatarURL);
        }
        if (value.EncompassSessionID == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.EncompassSessionID);
        }
        if (value.UserType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.UserType);
        }
        if (value.Permissions == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.Permissions);
        }
        if (value.SessionExpireTime == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.SessionExpireTime);
        }
        // IsImpersonateUser is bound as text, not as a 0/1 integer like the two boolean fields at
        // the end, so reads return whatever string was stored.
        if (value.IsImpersonateUser == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.IsImpersonateUser);
        }
        // DateFormat, TimeFormat, PhoneFormat and CurrencyDecimals are boxed integers; after the
        // null check they are unboxed and widened to long for bindLong, so an Integer 3 is stored
        // as the integer 3.
        if (value.DateFormat == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.DateFormat);
        }
        if (value.TimeFormat == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.TimeFormat);
        }
        if (value.PhoneFormat == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.PhoneFormat);
        }
        if (value.CurrencySymbol == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.CurrencySymbol);
        }
        if (value.CurrencyDecimals == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.CurrencyDecimals);
        }
        // Booleans are stored as 0/1 integers
        final Integer _tmp;
        // Three-way mapping for a boxed Boolean: null becomes NULL, true becomes 1, false becomes
        // 0; for example CurrencyGroupDigits = false binds the integer 0 into slot 20.
        if (value.CurrencyGroupDigits == null) {
          _tmp = null;
        } else {
          _tmp = value.CurrencyGroupDigits ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp);
        }
        final Integer _tmp_1;
        // Same three-way mapping for CurrencyUseParForNeg, bound into the last slot, 21.
        if (value.CurrencyUseParForNeg == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.CurrencyUseParForNeg ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insertUserInfo(final List<MobileFrameUserInfo> userInfos) {
    // Room's guard that throws if this blocking call is made while a suspending (coroutine)
    // transaction is active on this thread.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__insertionAdapterOfMobileFrameUserInfo.insert(userInfos);
      // Marks the transaction for commit; it must be the last step inside try so that only a fully
      // completed insert is committed.
      this.db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure; it commits if the success flag was set and rolls back
      // otherwise.
      this.db.endTransaction();
    }
  }

  @Override
  public List<MobileFrameUserInfo> getAllUserInfo() {
    final String _sql = "SELECT * FROM MobileFrameUserInfo";
    // Takes a pooled query object with zero bind arguments; it must be handed back with release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    // The false asks for the live cursor rather than a copied one, and null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if the table lacks any of these 21 columns, so a schema missing a column fails here
      // instead of on a later read.
      final int _cursorIndexOfAuthenticationID = CursorUtil.getColumnIndexOrThrow(_cursor, "AuthenticationID");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "Email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "Phone");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "UserID");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "FullName");
      final int _cursorIndexOfUserAvatarThumbnailURL = CursorUtil.getColumnIndexOrThrow(_cursor, "UserAvatarThumbnailURL");
      final int _cursorIndexOfRoleID = CursorUtil.getColumnIndexOrThrow(_cursor, "RoleID");
      final int _cursorIndexOfUserAvatarURL = CursorUtil.getColumnIndexOrThrow(_cursor, "UserAvatarURL");
      final int _cursorIndexOfEncompassSessionID = CursorUtil.getColumnIndexOrThrow(_cursor, "EncompassSessionID");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "UserType");
      final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "Permissions");
      final int _cursorIndexOfSessionExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "SessionExpireTime");
      final int _cursorIndexOfIsImpersonateUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsImpersonateUser");
      final int _cursorIndexOfDateFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "DateFormat");
      final int _cursorIndexOfTimeFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeFormat");
      final int _cursorIndexOfPhoneFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "PhoneFormat");
      final int _cursorIndexOfCurrencySymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrencySymbol");
      final int _cursorIndexOfCurrencyDecimals = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrencyDecimals");
      final int _cursorIndexOfCurrencyGroupDigits = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrencyGroupDigits");
      final int _cursorIndexOfCurrencyUseParForNeg = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrencyUseParForNeg");
      // Sizes the list to the row count up front, so a 50-row table fills the list without
      // regrowing it.
      final List<MobileFrameUserInfo> _result = new ArrayList<MobileFrameUserInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row and returns false
      // once the rows are used up.
      while (_cursor.moveToNext()) {
        final MobileFrameUserInfo _item;
        _item = new MobileFrameUserInfo();
        // Each column is null-checked first so a stored NULL comes back as a null field instead of
        // an empty value.
        if (_cursor.isNull(_cursorIndexOfAuthenticationID)) {
          _item.AuthenticationID = null;
        } else {
          _item.AuthenticationID = _cursor.getString(_cursorIndexOfAuthenticationID);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _item.Email = null;
        } else {
          _item.Email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.Phone = null;
        } else {
          _item.Phone = _cursor.getString(_cursorIndexOfPhone);
        }
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _item.UserID = null;
        } else {
          _item.UserID = _cursor.getString(_cursorIndexOfUserID);
        }
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _item.UserName = null;
        } else {
          _item.UserName = _cursor.getString(_cursorIndexOfUserName);
        }
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _item.FullName = null;
        } else {
          _item.FullName = _cursor.getString(_cursorIndexOfFullName);
        }
        if (_cursor.isNull(_cursorIndexOfUserAvatarThumbnailURL)) {
          _item.UserAvatarThumbnailURL = null;
        } else {
          _item.UserAvatarThumbnailURL = _cursor.getString(_cursorIndexOfUserAvatarThumbnailURL);
        }
        if (_cursor.isNull(_cursorIndexOfRoleID)) {
          _item.RoleID = null;
        } else {
          _item.RoleID = _cursor.getString(_cursorIndexOfRoleID);
        }
        if (_cursor.isNull(_cursorIndexOfUserAvatarURL)) {
          _item.UserAvatarURL = null;
        } else {
          _item.UserAvatarURL = _cursor.getString(_cursorIndexOfUserAvatarURL);
        }
        if (_cursor.isNull(_cursorIndexOfEncompassSessionID)) {
          _item.EncompassSessionID = null;
        } else {
          _item.EncompassSessionID = _cursor.getString(_cursorIndexOfEncompassSessionID);
        }
        if (_cursor.isNull(_cursorIndexOfUserType)) {
          _item.UserType = null;
        } else {
          _item.UserType = _cursor.getString(_cursorIndexOfUserType);
        }
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _item.Permissions = null;
        } else {
          _item.Permissions = _cursor.getString(_cursorIndexOfPermissions);
        }
        if (_cursor.isNull(_cursorIndexOfSessionExpireTime)) {
          _item.SessionExpireTime = null;
        } else {
          _item.SessionExpireTime = _cursor.getString(_cursorIndexOfSessionExpireTime);
        }
        if (_cursor.isNull(_cursorIndexOfIsImpersonateUser)) {
          _item.IsImpersonateUser = null;
        } else {
          _item.IsImpersonateUser = _cursor.getString(_cursorIndexOfIsImpersonateUser);
        }
        // Without this check, getInt on a NULL column would yield 0, making a missing DateFormat
        // indistinguishable from a stored 0.
        if (_cursor.isNull(_cursorIndexOfDateFormat)) {
          _item.DateFormat = null;
        } else {
          _item.DateFormat = _cursor.getInt(_cursorIndexOfDateFormat);
        }
        if (_cursor.isNull(_cursorIndexOfTimeFormat)) {
          _item.TimeFormat = null;
        } else {
          _item.TimeFormat = _cursor.getInt(_cursorIndexOfTimeFormat);
        }
        if (_cursor.isNull(_cursorIndexOfPhoneFormat)) {
          _item.PhoneFormat = null;
        } else {
          _item.PhoneFormat = _cursor.getInt(_cursorIndexOfPhoneFormat);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencySymbol)) {
          _item.CurrencySymbol = null;
        } else {
          _item.CurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencyDecimals)) {
          _item.CurrencyDecimals = null;
        } else {
          _item.CurrencyDecimals = _cursor.getInt(_cursorIndexOfCurrencyDecimals);
        }
        // Booleans are decoded in two steps, column to Integer and then Integer to Boolean; NULL
        // stays null, and any nonzero value counts as true, so a stored 2 reads back as true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfCurrencyGroupDigits)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfCurrencyGroupDigits);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        _item.CurrencyGroupDigits = _tmp_1;
        final Integer _tmp_2;
        // Same two-step decode for CurrencyUseParForNeg.
        if (_cursor.isNull(_cursorIndexOfCurrencyUseParForNeg)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCurrencyUseParForNeg);
        }
        final Boolean _tmp_3;
        if (_tmp_2 == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _tmp_2 != 0;
        }
        _item.CurrencyUseParForNeg = _tmp_3;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws; closing the cursor frees its window, and release returns
      // the query object to Room's pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MobileFrameUserInfo getUserInfoFromAuthenticationID(final String AuthenticationID) {
    final String _sql = "SELECT * FROM MobileFrameUserInfo WHERE MobileFrameUserInfo.AuthenticationID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL, and in SQL "= NULL" matches no row, so a null id always
    // yields a null result.
    if (AuthenticationID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, AuthenticationID);
    }
    this.db.assertNotSuspendingTransaction();
    // Runs the single-argument query with the same options as getAllUserInfo.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Same by-name lookup as in getAllUserInfo; a missing column throws before any row is read.
      final int _cursorIndexOfAuthenticationID = CursorUtil.getColumnIndexOrThrow(_cursor, "AuthenticationID");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "Email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "Phone");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "UserID");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "FullName");
      final int _cursorIndexOfUserAvatarThumbnailURL = CursorUtil.getColumnIndexOrThrow(_cursor, "UserAvatarThumbnailURL");
      final int _cursorIndexOfRoleID = CursorUtil.getColumnIndexOrThrow(_cursor, "RoleID");
      final int _cursorIndexOfUserAvatarURL = CursorUtil.getColumnIndexOrThrow(_cursor, "UserAvatarURL");
      final int _cursorIndexOfEncompassSessionID = CursorUtil.getColumnIndexOrThrow(_cursor, "EncompassSessionID");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "UserType");
      final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "Permissions");
      final int _cursorIndexOfSessionExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "SessionExpireTime");
      final int _cursorIndexOfIsImpersonateUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsImpersonateUser");
      final int _cursorIndexOfDateFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "DateFormat");
      final int _cursorIndexOfTimeFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeFormat");
      final int _cursorIndexOfPhoneFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "PhoneFormat");
      final int _cursorIndexOfCurrencySymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrencySymbol");
      final int _cursorIndexOfCurrencyDecimals = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrencyDecimals");
      final int _cursorIndexOfCurrencyGroupDigits = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrencyGroupDigits");
      final int _cursorIndexOfCurrencyUseParForNeg = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrencyUseParForNeg");
      final MobileFrameUserInfo _result;
      // Only the first row the cursor returns is mapped; if several rows share this
      // AuthenticationID, the others are ignored.
      if (_cursor.moveToFirst()) {
        _result = new MobileFrameUserInfo();
        // Field mapping mirrors getAllUserInfo exactly, so a change to one column's decoding has
        // to be made in both methods.
        if (_cursor.isNull(_cursorIndexOfAuthenticationID)) {
          _result.AuthenticationID = null;
        } else {
          _result.AuthenticationID = _cursor.getString(_cursorIndexOfAuthenticationID);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _result.Email = null;
        } else {
          _result.Email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _result.Phone = null;
        } else {
          _result.Phone = _cursor.getString(_cursorIndexOfPhone);
        }
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _result.UserID = null;
        } else {
          _result.UserID = _cursor.getString(_cursorIndexOfUserID);
        }
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _result.UserName = null;
        } else {
          _result.UserName = _cursor.getString(_cursorIndexOfUserName);
        }
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _result.FullName = null;
        } else {
          _result.FullName = _cursor.getString(_cursorIndexOfFullName);
        }
        if (_cursor.isNull(_cursorIndexOfUserAvatarThumbnailURL)) {
          _result.UserAvatarThumbnailURL = null;
        } else {
          _result.UserAvatarThumbnailURL = _cursor.getString(_cursorIndexOfUserAvatarThumbnailURL);
        }
        if (_cursor.isNull(_cursorIndexOfRoleID)) {
          _result.RoleID = null;
        } else {
          _result.RoleID = _cursor.getString(_cursorIndexOfRoleID);
        }
        if (_cursor.isNull(_cursorIndexOfUserAvatarURL)) {
          _result.UserAvatarURL = null;
        } else {
          _result.UserAvatarURL = _cursor.getString(_cursorIndexOfUserAvatarURL);
        }
        if (_cursor.isNull(_cursorIndexOfEncompassSessionID)) {
          _result.EncompassSessionID = null;
        } else {
          _result.EncompassSessionID = _cursor.getString(_cursorIndexOfEncompassSessionID);
        }
        if (_cursor.isNull(_cursorIndexOfUserType)) {
          _result.UserType = null;
        } else {
          _result.UserType = _cursor.getString(_cursorIndexOfUserType);
        }
        if (_cursor.isNull(_cursorIndexOfPermissions)) {
          _result.Permissions = null;
        } else {
          _result.Permissions = _cursor.getString(_cursorIndexOfPermissions);
        }
        if (_cursor.isNull(_cursorIndexOfSessionExpireTime)) {
          _result.SessionExpireTime = null;
        } else {
          _result.SessionExpireTime = _cursor.getString(_cursorIndexOfSessionExpireTime);
        }
        if (_cursor.isNull(_cursorIndexOfIsImpersonateUser)) {
          _result.IsImpersonateUser = null;
        } else {
          _result.IsImpersonateUser = _cursor.getString(_cursorIndexOfIsImpersonateUser);
        }
        // Null-checked so a NULL format column stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfDateFormat)) {
          _result.DateFormat = null;
        } else {
          _result.DateFormat = _cursor.getInt(_cursorIndexOfDateFormat);
        }
        if (_cursor.isNull(_cursorIndexOfTimeFormat)) {
          _result.TimeFormat = null;
        } else {
          _result.TimeFormat = _cursor.getInt(_cursorIndexOfTimeFormat);
        }
        if (_cursor.isNull(_cursorIndexOfPhoneFormat)) {
          _result.PhoneFormat = null;
        } else {
          _result.PhoneFormat = _cursor.getInt(_cursorIndexOfPhoneFormat);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencySymbol)) {
          _result.CurrencySymbol = null;
        } else {
          _result.CurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
        }
        if (_cursor.isNull(_cursorIndexOfCurrencyDecimals)) {
          _result.CurrencyDecimals = null;
        } else {
          _result.CurrencyDecimals = _cursor.getInt(_cursorIndexOfCurrencyDecimals);
        }
        // Boolean decode as in getAllUserInfo: NULL gives null, 0 gives false, and any other
        // integer gives true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfCurrencyGroupDigits)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfCurrencyGroupDigits);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        _result.CurrencyGroupDigits = _tmp_1;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCurrencyUseParForNeg)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCurrencyUseParForNeg);
        }
        final Boolean _tmp_3;
        if (_tmp_2 == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _tmp_2 != 0;
        }
        _result.CurrencyUseParForNeg = _tmp_3;
      } else {
        // No matching row leaves the result null, which callers must handle.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled statement are freed on every exit path, including when no row was found.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every field is a string, an integer or a boolean converted inline above, so no
  // type converter classes are needed to build this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
