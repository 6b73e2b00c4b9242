package com.brinotia.mobileframe.store.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;

import java.util.List;

/**
 * Room DAO for locally stored global static data. insertAll overwrites rows that share a primary
 * key instead of failing.
 */
@Dao
public interface MobileFrameGlobalStaticDao {
    // LOGIC TO GET ALL GLOBAL STATIC STORED LOCALLY
    @Query("SELECT * FROM MobileFrameGlobalStatic")
    List<MobileFrameGlobalStatic> getAllGlobalStatic();

    // LOGIC TO INSERT / OVERRIDE ANY DATA FROM MOBILE FRAME GLOBAL STATIC DATA
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MobileFrameGlobalStatic> mobileFrameGlobalStatics);

    /**
     * Delete and update find the stored row by the entity's primary key.
     */
    @Delete
    void delete(MobileFrameGlobalStatic mobileFrameGlobalStatic);

    @Update
    void update(MobileFrameGlobalStatic mobileFrameGlobalStatic);

    // LOGIC TO GET LOCAL GLOBAL STATIC DATA BY ENCOMPASS ID
    @Query("SELECT * FROM MobileFrameGlobalStatic WHERE EncompassID = :encompassID")
    MobileFrameGlobalStatic getGlobalStaticFromEncompassID(String encompassID);
}
