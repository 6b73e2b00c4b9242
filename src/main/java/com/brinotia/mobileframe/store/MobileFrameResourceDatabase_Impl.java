/*
 * Implements the Room database for four tables (dashboards, global static settings, system errors
 * and a key/content network cache) and hands out one DAO per table. createOpenHelper supplies the
 * SQL for creating, dropping and validating these tables at schema version 5; RoomOpenHelper calls
 * these hooks while the database is being opened. createInvalidationTracker lists the same four
 * tables so observers are told when they change. The DAO getters create each DAO on first use and
 * cache it on this instance. clearAllTables empties every table in one transaction and then
 * compacts the file.
 */
package com.brinotia.mobileframe.store;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brinotia.mobileframe.store.dao.MobileFrameDashboardDao;
import com.brinotia.mobileframe.store.dao.MobileFrameDashboardDao_Impl;
import com.brinotia.mobileframe.store.dao.MobileFrameGlobalStaticDao;
import com.brinotia.mobileframe.store.dao.MobileFrameGlobalStaticDao_Impl;
import com.brinotia.mobileframe.store.dao.MobileFrameNetCacheDao;
import com.brinotia.mobileframe.store.dao.MobileFrameNetCacheDao_MobileFrameResourceDatabase_Impl;
import com.brinotia.mobileframe.store.dao.MobileFrameSystemErrorDao;
import com.brinotia.mobileframe.store.dao.MobileFrameSystemErrorDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MobileFrameResourceDatabase_Impl extends MobileFrameResourceDatabase {
  // Cached DAO, created lazily by dashboardDao(); volatile so a thread that skips the lock still
  // sees a fully built instance.
  private volatile MobileFrameDashboardDao _mobileFrameDashboardDao;

  // Cached DAO, created lazily by globalStaticDao(); volatile for the same unlocked read as the
  // other DAO fields.
  private volatile MobileFrameGlobalStaticDao _mobileFrameGlobalStaticDao;

  // Cached DAO, created lazily by systemErrorDao(); volatile for the same unlocked read.
  private volatile MobileFrameSystemErrorDao _mobileFrameSystemErrorDao;

  // Cached DAO, created lazily by netCacheDao(); volatile for the same unlocked read.
  private volatile MobileFrameNetCacheDao _mobileFrameNetCacheDao;

  // Builds the SQLite open helper whose callback runs the create, drop, migrate and validate hooks
  // below, using the context, file name and helper factory from the Room configuration.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 is the schema version. When the stored version differs, RoomOpenHelper runs migrations
    // from the configuration or, if it is allowed to, calls dropAllTables and then
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // Runs only when the database file is new, or after a destructive reset. The DDL must match
      // onValidateSchema column for column, or the next open fails validation.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // DashboardID is the sole primary key, and both integer columns are NOT NULL. Every other
        // column is nullable TEXT, including the ones that hold URLs and times.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MobileFrameDashboard` (`DashboardID` INTEGER NOT NULL, `DashboardVersionID` INTEGER NOT NULL, `ZipURL` TEXT, `FilePath` TEXT, `Files` TEXT, `TimeUpdated` TEXT, `DefaultBackgroundColor` TEXT, PRIMARY KEY(`DashboardID`))");
        // EncompassID is a TEXT primary key and must be non-null. IsTestDatabase is stored as
        // TEXT, not as an integer flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MobileFrameGlobalStatic` (`EncompassID` TEXT NOT NULL, `MajorVersion` TEXT, `EntryDashboardID` TEXT, `ExceptionDashboardID` TEXT, `EChatDashboardID` TEXT, `EChatServerUrl` TEXT, `EncompassDBServer` TEXT, `GlobalZipURL` TEXT, `MobileFrameAppZipURL` TEXT, `MobileFrameAppZipTimeUpdated` TEXT, `Files` TEXT, `FilePath` TEXT, `IsTestDatabase` TEXT, PRIMARY KEY(`EncompassID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MobileFrameSystemError` (`SystemErrorID` INTEGER NOT NULL, `SystemError` TEXT, `SystemErrorTitle` TEXT, `Page` TEXT, `SystemErrorType` TEXT, `SystemTime` TEXT, PRIMARY KEY(`SystemErrorID`))");
        // Key is the lookup column. Because it is the primary key, each key can hold only one
        // Content row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MobileFrameNetCache` (`Key` TEXT NOT NULL, `Content` TEXT, PRIMARY KEY(`Key`))");
        // Holds the schema identity hash in a single row with a fixed id. RoomOpenHelper compares
        // it with the expected hash on open, so the row must stay in step with the first hash
        // string passed below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '576461db4e712258758113e5d588d4bf')");
      }

      // Runs during destructive migration and drops only the four entity tables. After the tables
      // are gone, each registered callback is told through onDestructiveMigration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `MobileFrameDashboard`");
        _db.execSQL("DROP TABLE IF EXISTS `MobileFrameGlobalStatic`");
        _db.execSQL("DROP TABLE IF EXISTS `MobileFrameSystemError`");
        _db.execSQL("DROP TABLE IF EXISTS `MobileFrameNetCache`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Notifies the registered callbacks after the tables have been created for a new database.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the open connection and sets up change tracking before the user callbacks run. This
      // order means code in an onOpen callback already finds the database and tracker in place.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes full-text-search sync triggers before any migration step runs, so the migration
      // does not run against old triggers.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing has to be rebuilt after migration, because there are no views or full-text tables
      // to restore.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table in turn, builds the expected TableInfo and compares it with the one read
      // from the live database. The first mismatch returns false with both descriptions in the
      // message, and later tables are not checked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // TableInfo.Column arguments are: name, type affinity, NOT NULL, position in the primary
        // key (0 when not part of it), default value and origin. For example, DashboardID is
        // INTEGER, NOT NULL, and is key column 1.
        final HashMap<String, TableInfo.Column> _columnsMobileFrameDashboard = new HashMap<String, TableInfo.Column>(7);
        _columnsMobileFrameDashboard.put("DashboardID", new TableInfo.Column("DashboardID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameDashboard.put("DashboardVersionID", new TableInfo.Column("DashboardVersionID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameDashboard.put("ZipURL", new TableInfo.Column("ZipURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameDashboard.put("FilePath", new TableInfo.Column("FilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameDashboard.put("Files", new TableInfo.Column("Files", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameDashboard.put("TimeUpdated", new TableInfo.Column("TimeUpdated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameDashboard.put("DefaultBackgroundColor", new TableInfo.Column("DefaultBackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the live table must also have none, or the equals
        // check fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobileFrameDashboard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobileFrameDashboard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMobileFrameDashboard = new TableInfo("MobileFrameDashboard", _columnsMobileFrameDashboard, _foreignKeysMobileFrameDashboard, _indicesMobileFrameDashboard);
        final TableInfo _existingMobileFrameDashboard = TableInfo.read(_db, "MobileFrameDashboard");
        if (! _infoMobileFrameDashboard.equals(_existingMobileFrameDashboard)) {
          // The message shows the expected and found table descriptions together, which makes a
          // mismatched column easy to spot when opening fails.
          return new RoomOpenHelper.ValidationResult(false, "MobileFrameDashboard(com.brinotia.mobileframe.store.model.MobileFrameDashboard).\n"
                  + " Expected:\n" + _infoMobileFrameDashboard + "\n"
                  + " Found:\n" + _existingMobileFrameDashboard);
        }
        // Thirteen columns must match the MobileFrameGlobalStatic DDL. Only EncompassID is NOT
        // NULL and part of the key.
        final HashMap<String, TableInfo.Column> _columnsMobileFrameGlobalStatic = new HashMap<String, TableInfo.Column>(13);
        _columnsMobileFrameGlobalStatic.put("EncompassID", new TableInfo.Column("EncompassID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("MajorVersion", new TableInfo.Column("MajorVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("EntryDashboardID", new TableInfo.Column("EntryDashboardID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("ExceptionDashboardID", new TableInfo.Column("ExceptionDashboardID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("EChatDashboardID", new TableInfo.Column("EChatDashboardID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("EChatServerUrl", new TableInfo.Column("EChatServerUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("EncompassDBServer", new TableInfo.Column("EncompassDBServer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("GlobalZipURL", new TableInfo.Column("GlobalZipURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("MobileFrameAppZipURL", new TableInfo.Column("MobileFrameAppZipURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("MobileFrameAppZipTimeUpdated", new TableInfo.Column("MobileFrameAppZipTimeUpdated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("Files", new TableInfo.Column("Files", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("FilePath", new TableInfo.Column("FilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameGlobalStatic.put("IsTestDatabase", new TableInfo.Column("IsTestDatabase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobileFrameGlobalStatic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobileFrameGlobalStatic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMobileFrameGlobalStatic = new TableInfo("MobileFrameGlobalStatic", _columnsMobileFrameGlobalStatic, _foreignKeysMobileFrameGlobalStatic, _indicesMobileFrameGlobalStatic);
        final TableInfo _existingMobileFrameGlobalStatic = TableInfo.read(_db, "MobileFrameGlobalStatic");
        if (! _infoMobileFrameGlobalStatic.equals(_existingMobileFrameGlobalStatic)) {
          return new RoomOpenHelper.ValidationResult(false, "MobileFrameGlobalStatic(com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic).\n"
                  + " Expected:\n" + _infoMobileFrameGlobalStatic + "\n"
                  + " Found:\n" + _existingMobileFrameGlobalStatic);
        }
        // Six columns must match the MobileFrameSystemError DDL, with SystemErrorID as the only
        // NOT NULL key column.
        final HashMap<String, TableInfo.Column> _columnsMobileFrameSystemError = new HashMap<String, TableInfo.Column>(6);
        _columnsMobileFrameSystemError.put("SystemErrorID", new TableInfo.Column("SystemErrorID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameSystemError.put("SystemError", new TableInfo.Column("SystemError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameSystemError.put("SystemErrorTitle", new TableInfo.Column("SystemErrorTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameSystemError.put("Page", new TableInfo.Column("Page", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameSystemError.put("SystemErrorType", new TableInfo.Column("SystemErrorType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameSystemError.put("SystemTime", new TableInfo.Column("SystemTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobileFrameSystemError = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobileFrameSystemError = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMobileFrameSystemError = new TableInfo("MobileFrameSystemError", _columnsMobileFrameSystemError, _foreignKeysMobileFrameSystemError, _indicesMobileFrameSystemError);
        final TableInfo _existingMobileFrameSystemError = TableInfo.read(_db, "MobileFrameSystemError");
        if (! _infoMobileFrameSystemError.equals(_existingMobileFrameSystemError)) {
          return new RoomOpenHelper.ValidationResult(false, "MobileFrameSystemError(com.brinotia.mobileframe.store.model.MobileFrameSystemError).\n"
                  + " Expected:\n" + _infoMobileFrameSystemError + "\n"
                  + " Found:\n" + _existingMobileFrameSystemError);
        }
        // Two columns must match: Key is NOT NULL and is key column 1, and Content is nullable.
        final HashMap<String, TableInfo.Column> _columnsMobileFrameNetCache = new HashMap<String, TableInfo.Column>(2);
        _columnsMobileFrameNetCache.put("Key", new TableInfo.Column("Key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileFrameNetCache.put("Content", new TableInfo.Column("Content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobileFrameNetCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobileFrameNetCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMobileFrameNetCache = new TableInfo("MobileFrameNetCache", _columnsMobileFrameNetCache, _foreignKeysMobileFrameNetCache, _indicesMobileFrameNetCache);
        final TableInfo _existingMobileFrameNetCache = TableInfo.read(_db, "MobileFrameNetCache");
        if (! _infoMobileFrameNetCache.equals(_existingMobileFrameNetCache)) {
          return new RoomOpenHelper.ValidationResult(false, "MobileFrameNetCache(com.brinotia.mobileframe.store.model.MobileFrameNetCache).\n"
                  + " Expected:\n" + _infoMobileFrameNetCache + "\n"
                  + " Found:\n" + _existingMobileFrameNetCache);
        }
        // Reached only when all four tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "576461db4e712258758113e5d588d4bf", "ea699daec952b0cab3ffde5a6d76e3f0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The four table names are the only tables that observers can subscribe to. A table added to the
  // schema but not listed here would never report changes. The shadow-table and view maps are
  // empty because the schema has neither.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MobileFrameDashboard","MobileFrameGlobalStatic","MobileFrameSystemError","MobileFrameNetCache");
  }

  // Deletes every row from all four tables. It must not be called on the main thread, because
  // assertNotMainThread rejects that.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit together or not at all; if one throws, setTransactionSuccessful is
      // skipped and endTransaction rolls them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MobileFrameDashboard`");
      _db.execSQL("DELETE FROM `MobileFrameGlobalStatic`");
      _db.execSQL("DELETE FROM `MobileFrameSystemError`");
      _db.execSQL("DELETE FROM `MobileFrameNetCache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure. A full WAL checkpoint writes logged pages back into the main
      // file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. If the caller still holds an outer transaction,
      // the compaction step is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation needs. Room checks
  // this map against the converters supplied to the builder.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MobileFrameDashboardDao.class, MobileFrameDashboardDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MobileFrameGlobalStaticDao.class, MobileFrameGlobalStaticDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MobileFrameSystemErrorDao.class, MobileFrameSystemErrorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MobileFrameNetCacheDao.class, MobileFrameNetCacheDao_MobileFrameResourceDatabase_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are needed, so this returns an empty set.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations, so moving from an older schema version depends on migrations in
  // the configuration or on the destructive reset.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking: the fast path skips the lock once the DAO exists, and the second null
  // check under the lock stops two threads from each building one. Each of these getters returns
  // the same DAO for the life of this database object.
  @Override
  public MobileFrameDashboardDao dashboardDao() {
    if (_mobileFrameDashboardDao != null) {
      return _mobileFrameDashboardDao;
    } else {
      synchronized(this) {
        if(_mobileFrameDashboardDao == null) {
          _mobileFrameDashboardDao = new MobileFrameDashboardDao_Impl(this);
        }
        return _mobileFrameDashboardDao;
      }
    }
  }

  // Uses the same lazy, locked creation as dashboardDao(), so at most one
  // MobileFrameGlobalStaticDao_Impl exists per database object.
  @Override
  public MobileFrameGlobalStaticDao globalStaticDao() {
    if (_mobileFrameGlobalStaticDao != null) {
      return _mobileFrameGlobalStaticDao;
    } else {
      synchronized(this) {
        if(_mobileFrameGlobalStaticDao == null) {
          _mobileFrameGlobalStaticDao = new MobileFrameGlobalStaticDao_Impl(this);
        }
        return _mobileFrameGlobalStaticDao;
      }
    }
  }

  // Uses the same lazy, locked creation, so at most one MobileFrameSystemErrorDao_Impl exists per
  // database object.
  @Override
  public MobileFrameSystemErrorDao systemErrorDao() {
    if (_mobileFrameSystemErrorDao != null) {
      return _mobileFrameSystemErrorDao;
    } else {
      synchronized(this) {
        if(_mobileFrameSystemErrorDao == null) {
          _mobileFrameSystemErrorDao = new MobileFrameSystemErrorDao_Impl(this);
        }
        return _mobileFrameSystemErrorDao;
      }
    }
  }

  // Uses the same lazy, locked creation. The implementation class here carries the database name
  // in its own name, unlike the other three.
  @Override
  public MobileFrameNetCacheDao netCacheDao() {
    if (_mobileFrameNetCacheDao != null) {
      return _mobileFrameNetCacheDao;
    } else {
      synchronized(this) {
        if(_mobileFrameNetCacheDao == null) {
          _mobileFrameNetCacheDao = new MobileFrameNetCacheDao_MobileFrameResourceDatabase_Impl(this);
        }
        return _mobileFrameNetCacheDao;
      }
    }
  }
}
