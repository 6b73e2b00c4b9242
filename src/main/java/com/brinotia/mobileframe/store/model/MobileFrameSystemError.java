package com.brinotia.mobileframe.store.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.concurrent.atomic.AtomicLong;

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

    // The last ID handed out, so that each report gets its own.
    private static final AtomicLong LAST_ID = new AtomicLong();

    public MobileFrameSystemError() {
    }

    public MobileFrameSystemError(String SystemError, String SystemErrorTitle, String Page, String SystemErrorType, String SystemTime) {
        this.SystemError = SystemError;
        this.SystemErrorTitle = SystemErrorTitle;
        this.Page = Page;
        this.SystemErrorType = SystemErrorType;
        // The ID is the creation time in milliseconds, or one more than the last ID when that is
        // not smaller, so two errors built in the same millisecond keep their own keys.
        this.SystemErrorID = LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        this.SystemTime = SystemTime;
    }
}
