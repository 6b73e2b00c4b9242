package com.brinotia.mobileframe.store.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved error report. All of its fields are strings built by the caller.
 */
@Entity
public class MobileFrameSystemError {

    @PrimaryKey()
    public long SystemErrorID;

    @ColumnInfo(name = "SystemError")
    public String SystemError;

    @ColumnInfo(name = "SystemErrorTitle")
    public String SystemErrorTitle;

    @ColumnInfo(name = "Page")
    public String Page;

    @ColumnInfo(name = "SystemErrorType")
    public String SystemErrorType;

    @ColumnInfo(name = "SystemTime")
    public String SystemTime;

    public MobileFrameSystemError() {
    }

    public MobileFrameSystemError(String SystemError, String SystemErrorTitle, String Page, String SystemErrorType, String SystemTime) {
        this.SystemError = SystemError;
        this.SystemErrorTitle = SystemErrorTitle;
        this.Page = Page;
        this.SystemErrorType = SystemErrorType;
        // The ID is the creation time in milliseconds, so two errors built in the same millisecond
        // share a primary key.
        this.SystemErrorID = System.currentTimeMillis();
        this.SystemTime = SystemTime;
    }
}
