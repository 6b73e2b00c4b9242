package com.brinotia.mobileframe.store;

import androidx.room.RoomDatabase;

import com.brinotia.mobileframe.store.dao.MobileFrameDashboardDao;
import com.brinotia.mobileframe.store.dao.MobileFrameGlobalStaticDao;
import com.brinotia.mobileframe.store.dao.MobileFrameNetCacheDao;
import com.brinotia.mobileframe.store.dao.MobileFrameSystemErrorDao;

/**
 * Class:           MobileFrameResourceDatabase
 * <p>
 * Description:     MobileFrameResourceDatabase,save error log、cache and so on.
 * <p>
 */
public abstract class MobileFrameResourceDatabase extends RoomDatabase {
    /**
     * Description:       dashboard db
     * <p>
     * Instructions:      {@link MobileFrameDashboardDao}
     */
    public abstract MobileFrameDashboardDao dashboardDao();

    /**
     * Description:       global static data db
     * <p>
     * Instructions:      {@link MobileFrameGlobalStaticDao}
     */
    public abstract MobileFrameGlobalStaticDao globalStaticDao();

    /**
     * Description:       net cache db
     * <p>
     * Instructions:      {@link MobileFrameNetCacheDao}
     */
    public abstract MobileFrameNetCacheDao netCacheDao();

    /**
     * Description:       system error log db
     * <p>
     * Instructions:      {@link MobileFrameSystemErrorDao}
     */
    public abstract MobileFrameSystemErrorDao systemErrorDao();

}
