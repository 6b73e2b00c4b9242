/*
 * Concrete Room database behind MobileFrameCacheDatabase, at schema version 1 with two tables:
 * MobileFrameNetCache, keyed by Key, and MobileFrameUserInfo, keyed by AuthenticationID. Room
 * calls createOpenHelper to open the database. That method wires a RoomOpenHelper delegate that
 * creates, drops, opens and validates both tables. onOpen stores the live connection and starts
 * the invalidation tracker from createInvalidationTracker, which watches the same two table names.
 * The DAO accessors each create one DAO instance per database, lazily, with double-checked
 * locking. clearAllTables empties both tables in one transaction and must not run on the main
 * thread.
 */
package com.brinotia.mobileframe.store;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brinotia.mobileframe.store.dao.MobileFrameNetCacheDao;
import com.brinotia.mobileframe.store.dao.MobileFrameNetCacheDao_MobileFrameCacheDatabase_Impl;
import com.brinotia.mobileframe.store.dao.MobileFrameUserInfoDao;
import com.brinotia.mobileframe.store.dao.MobileFrameUserInfoDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MobileFrameCacheDatabase_Impl extends MobileFrameCacheDatabase {
    // Volatile so that the unlocked first null check in netCacheDao sees a DAO fully built by
    // another thread.
    private volatile MobileFrameNetCacheDao _mobileFrameNetCacheDao;

    private volatile MobileFrameUserInfoDao _mobileFrameUserInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version. The first hash passed after the delegate is the one written
        // into room_master_table by createAllTables, and RoomOpenHelper compares them to detect a
        // schema that does not match this code.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Key is the non-null primary key, and Content may be null; the same shape is
                // checked again in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MobileFrameNetCache` (`Key` TEXT NOT NULL, `Content` TEXT, PRIMARY KEY(`Key`))");
                // Only AuthenticationID is NOT NULL. Any column change here must also be made in
                // onValidateSchema, or opening the database fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MobileFrameUserInfo` (`AuthenticationID` TEXT NOT NULL, `Email` TEXT, `Phone` TEXT, `UserID` TEXT, `UserName` TEXT, `FullName` TEXT, `UserAvatarThumbnailURL` TEXT, `RoleID` TEXT, `UserAvatarURL` TEXT, `EncompassSessionID` TEXT, `UserType` TEXT, `Permissions` TEXT, `SessionExpireTime` TEXT, `IsImpersonateUser` TEXT, `DateFormat` INTEGER, `TimeFormat` INTEGER, `PhoneFormat` INTEGER, `CurrencySymbol` TEXT, `CurrencyDecimals` INTEGER, `CurrencyGroupDigits` INTEGER, `CurrencyUseParForNeg` INTEGER, PRIMARY KEY(`AuthenticationID`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id means INSERT OR REPLACE always keeps a single identity row instead
                // of adding one per call.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f21dd5f7fce356415323c1e11318893')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables and all their rows are lost, and each registered callback is then
                // told a destructive migration happened.
                _db.execSQL("DROP TABLE IF EXISTS `MobileFrameNetCache`");
                _db.execSQL("DROP TABLE IF EXISTS `MobileFrameUserInfo`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Passes the first-creation event on to each registered RoomDatabase.Callback, if
                // any were added.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open connection on the base class before the tracker and the
                // callbacks run, so the database is usable from them.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before a migration; neither table here is an FTS
                // table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each column entry gives name, type, not-null flag, primary-key position (1 for
                // Key, the only key column; 0 for no key) and default value. It must agree with
                // the CREATE statement above.
                final HashMap<String, TableInfo.Column> _columnsMobileFrameNetCache = new HashMap<String, TableInfo.Column>(2);
                _columnsMobileFrameNetCache.put("Key", new TableInfo.Column("Key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameNetCache.put("Content", new TableInfo.Column("Content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMobileFrameNetCache = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMobileFrameNetCache = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMobileFrameNetCache = new TableInfo("MobileFrameNetCache", _columnsMobileFrameNetCache, _foreignKeysMobileFrameNetCache, _indicesMobileFrameNetCache);
                // Reads the real schema from SQLite. Any difference in columns, foreign keys or
                // indices fails validation, with both versions shown in the message.
                final TableInfo _existingMobileFrameNetCache = TableInfo.read(_db, "MobileFrameNetCache");
                if (! _infoMobileFrameNetCache.equals(_existingMobileFrameNetCache)) {
                    return new RoomOpenHelper.ValidationResult(false, "MobileFrameNetCache(com.brinotia.mobileframe.store.model.MobileFrameNetCache).\n"
                            + " Expected:\n" + _infoMobileFrameNetCache + "\n"
                            + " Found:\n" + _existingMobileFrameNetCache);
                }
                // Capacity 21 matches the 21 columns declared in the CREATE statement for this
                // table.
                final HashMap<String, TableInfo.Column> _columnsMobileFrameUserInfo = new HashMap<String, TableInfo.Column>(21);
                _columnsMobileFrameUserInfo.put("AuthenticationID", new TableInfo.Column("AuthenticationID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("Email", new TableInfo.Column("Email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("Phone", new TableInfo.Column("Phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("UserID", new TableInfo.Column("UserID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("UserName", new TableInfo.Column("UserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("FullName", new TableInfo.Column("FullName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("UserAvatarThumbnailURL", new TableInfo.Column("UserAvatarThumbnailURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("RoleID", new TableInfo.Column("RoleID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("UserAvatarURL", new TableInfo.Column("UserAvatarURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("EncompassSessionID", new TableInfo.Column("EncompassSessionID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("UserType", new TableInfo.Column("UserType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("Permissions", new TableInfo.Column("Permissions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("SessionExpireTime", new TableInfo.Column("SessionExpireTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("IsImpersonateUser", new TableInfo.Column("IsImpersonateUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("DateFormat", new TableInfo.Column("DateFormat", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("TimeFormat", new TableInfo.Column("TimeFormat", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("PhoneFormat", new TableInfo.Column("PhoneFormat", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("CurrencySymbol", new TableInfo.Column("CurrencySymbol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("CurrencyDecimals", new TableInfo.Column("CurrencyDecimals", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("CurrencyGroupDigits", new TableInfo.Column("CurrencyGroupDigits", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMobileFrameUserInfo.put("CurrencyUseParForNeg", new TableInfo.Column("CurrencyUseParForNeg", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMobileFrameUserInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMobileFrameUserInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMobileFrameUserInfo = new TableInfo("MobileFrameUserInfo", _columnsMobileFrameUserInfo, _foreignKeysMobileFrameUserInfo, _indicesMobileFrameUserInfo);
                final TableInfo _existingMobileFrameUserInfo = TableInfo.read(_db, "MobileFrameUserInfo");
                if (! _infoMobileFrameUserInfo.equals(_existingMobileFrameUserInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "MobileFrameUserInfo(com.brinotia.mobileframe.store.model.MobileFrameUserInfo).\n"
                            + " Expected:\n" + _infoMobileFrameUserInfo + "\n"
                            + " Found:\n" + _existingMobileFrameUserInfo);
                }
                // Reached only when both tables match their expected definitions.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5f21dd5f7fce356415323c1e11318893", "6097dc3205953c92ad9f78c9fb84cb14");
        // The helper is built from the configured database name and the callback above, using
        // whatever SQLite helper factory the configuration supplies.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so the tracker observes exactly the two
        // listed tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MobileFrameNetCache","MobileFrameUserInfo");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes and the VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes commit together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MobileFrameNetCache`");
            _db.execSQL("DELETE FROM `MobileFrameUserInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even if a delete failed. A full WAL checkpoint writes the pages back to the
            // main file. VACUUM then runs only when no outer transaction is open, since SQLite
            // refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps each DAO interface to the type converters its implementation needs, so Room can
        // check that each one was supplied.
        _typeConvertersMap.put(MobileFrameNetCacheDao.class, MobileFrameNetCacheDao_MobileFrameCacheDatabase_Impl.getRequiredConverters());
        _typeConvertersMap.put(MobileFrameUserInfoDao.class, MobileFrameUserInfoDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations are declared for any version step.
        return Arrays.asList();
    }

    @Override
    public MobileFrameNetCacheDao netCacheDao() {
        // Fast path without a lock. On a miss the field is checked again inside the lock, so two
        // threads racing here still share one DAO instance.
        if (_mobileFrameNetCacheDao != null) {
            return _mobileFrameNetCacheDao;
        } else {
            synchronized(this) {
                if(_mobileFrameNetCacheDao == null) {
                    _mobileFrameNetCacheDao = new MobileFrameNetCacheDao_MobileFrameCacheDatabase_Impl(this);
                }
                return _mobileFrameNetCacheDao;
            }
        }
    }

    @Override
    public MobileFrameUserInfoDao userInfoDao() {
        // Same double-checked creation as netCacheDao, applied to the user-info DAO and its own
        // volatile field.
        if (_mobileFrameUserInfoDao != null) {
            return _mobileFrameUserInfoDao;
        } else {
            synchronized(this) {
                if(_mobileFrameUserInfoDao == null) {
                    _mobileFrameUserInfoDao = new MobileFrameUserInfoDao_Impl(this);
                }
                return _mobileFrameUserInfoDao;
            }
        }
    }
}
