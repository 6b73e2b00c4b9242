/*
 * Room entity for one cached dashboard row, filled either from an XML element or from a
 * string-keyed map, plus the schema migration from version 1 to 2 that adds the
 * DefaultBackgroundColor column. The two constructors react differently to incomplete input. The
 * XML one stops at the first missing tag and keeps what it already read, while the map one
 * supplies a default for each absent key.
 */
package com.brinotia.mobileframe.store.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.brinotia.mobileframe.utils.MobileFrameStringUtils;

import java.util.Map;

import org.w3c.dom.Element;

@Entity
public class MobileFrameDashboard {
    /**
     * autoGenerate is left false, so the key is whatever DashboardID the XML or map supplied; the
     * map constructor stores 0 when the key is absent.
     */
    @PrimaryKey()
    public int DashboardID;

    @ColumnInfo(name = "DashboardVersionID")
    public int DashboardVersionID;

    @ColumnInfo(name = "ZipURL")
    public String ZipURL;

    @ColumnInfo(name = "FilePath")
    public String FilePath;

    @ColumnInfo(name = "Files")
    public String Files;

    @ColumnInfo(name = "TimeUpdated")
    public String TimeUpdated;

    @ColumnInfo(name = "DefaultBackgroundColor")
    public String DefaultBackgroundColor;

    public MobileFrameDashboard() {
    }

    public MobileFrameDashboard(Element element) {
        try {
            // A tag missing from element makes item(0) return null, so getTextContent throws; the
            // catch then leaves this and every later field at its Java default (0 or null), while
            // fields read earlier keep their values.
            DashboardID = MobileFrameStringUtils.parseInt(element.getElementsByTagName("DashboardID").item(0).getTextContent());
            DashboardVersionID = MobileFrameStringUtils.parseInt(element.getElementsByTagName("DashboardVersionID").item(0).getTextContent());
            ZipURL = element.getElementsByTagName("ZipURL").item(0).getTextContent();
            TimeUpdated = element.getElementsByTagName("TimeUpdated").item(0).getTextContent();
            FilePath = element.getElementsByTagName("FilePath").item(0).getTextContent();
            Files = element.getElementsByTagName("Files").item(0).getTextContent();
            DefaultBackgroundColor = element.getElementsByTagName("DefaultBackgroundColor").item(0).getTextContent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MobileFrameDashboard(Map<String, Object> mapProps) {
        // Absent keys fall back to 0 for the IDs and "" for text; present values must be Strings,
        // because these casts throw ClassCastException and nothing here catches it.
        DashboardID = mapProps.containsKey("DashboardID") ? MobileFrameStringUtils.parseInt((String) mapProps.get("DashboardID")) : 0;
        DashboardVersionID = mapProps.containsKey("DashboardVersionID") ? MobileFrameStringUtils.parseInt((String) mapProps.get("DashboardVersionID")) : 0;
        ZipURL = mapProps.containsKey("ZipURL") ? (String) mapProps.get("ZipURL") : "";
        FilePath = mapProps.containsKey("FilePath") ? (String) mapProps.get("FilePath") : "";
        Files = mapProps.containsKey("Files") ? (String) mapProps.get("Files") : "";
        TimeUpdated = mapProps.containsKey("TimeUpdated") ? (String) mapProps.get("TimeUpdated") : "";
        DefaultBackgroundColor = mapProps.containsKey("DefaultBackgroundColor") ? (String) mapProps.get("DefaultBackgroundColor") : "";
    }

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Both tables are emptied before the column is added, so rows written under schema 1
            // are not carried into schema 2.
            database.execSQL("DELETE FROM MobileFrameDashboard");
            database.execSQL("DELETE FROM MobileFrameGlobalStatic");

            database.execSQL("ALTER TABLE MobileFrameDashboard ADD COLUMN DefaultBackgroundColor TEXT");

        }
    };
}
