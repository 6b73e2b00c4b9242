package com.brinotia.mobileframe.store.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.brinotia.mobileframe.store.model.MobileFrameDashboard;

import java.util.List;

/**
 * Room DAO for locally stored dashboards. Delete and update find the row by DashboardID only, so
 * that field must be set on any object passed to them.
 */
@Dao
public interface MobileFrameDashboardDao {
    // LOGIC TO GET ALL OF THE LOCAL DASHBOARDS
    @Query("SELECT * FROM MobileFrameDashboard")
    List<MobileFrameDashboard> getAllDashboards();

    // SETTING DASHBOARD'S DATA, REPLACING EXISTING ROWS
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDashboards(List<MobileFrameDashboard> mobileFrameDashboards);

    /**
     * Deleting an object whose DashboardID has no stored row does nothing.
     */
    @Delete
    void delete(MobileFrameDashboard mobileFrameDashboards);

    /**
     * Updates by DashboardID. If no row matches, nothing changes.
     */
    @Update
    void update(MobileFrameDashboard mobileFrameDashboard);

    // LOGIC TO GET LOCAL DASHBOARD BY DASHBOARD ID
    @Query("SELECT * FROM MobileFrameDashboard WHERE DashboardID = :dashboardID")
    MobileFrameDashboard getDashboardFromDashboardID(String dashboardID);
}
