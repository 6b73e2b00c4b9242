package com.brinotia.mobileframe.store.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.brinotia.mobileframe.store.model.MobileFrameSystemError;

import java.util.List;

/**
 * The last error is the one with the highest SystemErrorID. The list is empty when the table is
 * empty and never holds more than one row.
 */
@Dao
public interface MobileFrameSystemErrorDao {

    //insert list of system error
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSystemErrors(List<MobileFrameSystemError> SystemErrors);

    //get list of all system errors
    @Query("SELECT * FROM MobileFrameSystemError")
    List<MobileFrameSystemError> getAllSystemErrors();

    //get the last system error
    @Query("SELECT * FROM MobileFrameSystemError WHERE SystemErrorID = (SELECT MAX(SystemErrorID) FROM MobileFrameSystemError) LIMIT 1 ")
    List<MobileFrameSystemError> getTheLastSystemError();
}
