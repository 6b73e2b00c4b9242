package com.brinotia.mobileframe.store;

import androidx.room.RoomDatabase;

import com.brinotia.mobileframe.store.dao.MobileFrameNetCacheDao;
import com.brinotia.mobileframe.store.dao.MobileFrameUserInfoDao;

/**
 * Class:           MobileFrameCacheDatabase
 * <p>
 * Description:     MobileFrameCacheDatabase,save cache
 * <p>
 */
public abstract class MobileFrameCacheDatabase extends RoomDatabase {

    /**
     * Method:          netCacheDao
     * <p>
     * Description:     MobileFrameNetCacheDao
     * <p>
     */
    public abstract MobileFrameNetCacheDao netCacheDao();

    /**
     * Method:          userInfoDao
     * <p>
     * Description:     MobileFrameUserInfoDao
     * <p>
     */
    public abstract MobileFrameUserInfoDao userInfoDao();

}
