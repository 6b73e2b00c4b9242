/*
 * Declares the Room queries for the MobileFrameUserInfo table: a batch insert that replaces
 * clashing rows, a read of every row, and a lookup by AuthenticationID.
 */
package com.brinotia.mobileframe.store.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.brinotia.mobileframe.store.model.MobileFrameUserInfo;

import java.util.List;

/**
 * The lookup by AuthenticationID returns a single object, unlike the two list-returning methods.
 */
@Dao
public interface MobileFrameUserInfoDao {

    //insert user info
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserInfo(List<MobileFrameUserInfo> userInfoList);

    //get all user info
    @Query("SELECT * FROM MobileFrameUserInfo")
    List<MobileFrameUserInfo> getAllUserInfo();

    //get user info from authentication id
    @Query("SELECT * FROM MobileFrameUserInfo WHERE MobileFrameUserInfo.`AuthenticationID` = :AuthenticationID")
    MobileFrameUserInfo getUserInfoFromAuthenticationID(String AuthenticationID);
}
