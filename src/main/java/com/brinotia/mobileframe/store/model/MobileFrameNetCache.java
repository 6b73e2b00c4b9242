package com.brinotia.mobileframe.store.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Room entity for one key/value pair of the JS storage; Key is the primary key.
 */
@Entity
public class MobileFrameNetCache {
    @PrimaryKey()
    @NonNull
    public String Key;

    @ColumnInfo(name = "Content")
    public String Content;

    /**
     * Room needs a no-argument constructor. The key is set to "" so that it is not null here.
     */
    public MobileFrameNetCache() {
        this.Key = "";
    }

    public MobileFrameNetCache(@NonNull String key, String content) {
        this.Key = key;
        this.Content = content;
    }

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Same statement as the generated _Impl files, so the schema check passes after it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `MobileFrameNetCache` (`Key` TEXT NOT NULL, `Content` TEXT, PRIMARY KEY(`Key`))");
        }
    };
}
