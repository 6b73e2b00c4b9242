/*
 * Room entity holding one row of global settings per EncompassID: version, entry and exception
 * dashboard IDs, download URLs, chat and server settings, file lists and a test-database flag, all
 * as text. Rows come from an XML element or from a map, in the same two ways as the dashboard
 * entity. The XML constructor stops at the first missing tag, and the map constructor substitutes
 * defaults. Two migrations, 2 to 3 and 4 to 5, clear stored rows and then add the nullable TEXT
 * columns this class declares.
 */
package com.brinotia.mobileframe.store.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;

@Entity
public class MobileFrameGlobalStatic {
    /**
     * EncompassID is the primary key and is marked non-null; the map constructor substitutes ""
     * when the key is absent, while the no-arg constructor leaves it for the caller to set.
     */
    @PrimaryKey
    @NonNull
    public String EncompassID;

    @ColumnInfo(name = "MajorVersion")
    public String MajorVersion;

    @ColumnInfo(name = "EntryDashboardID")
    public String EntryDashboardID;

    @ColumnInfo(name = "ExceptionDashboardID")
    public String ExceptionDashboardID;

    @ColumnInfo(name = "GlobalZipURL")
    public String GlobalZipURL;

    @ColumnInfo(name = "MobileFrameAppZipURL")
    public String MobileFrameAppZipURL;

    @ColumnInfo(name = "MobileFrameAppZipTimeUpdated")
    public String MobileFrameAppZipTimeUpdated;

    @ColumnInfo(name = "EChatDashboardID")
    public String EChatDashboardID;

    @ColumnInfo(name = "EChatServerUrl")
    public String EChatServerUrl;

    @ColumnInfo(name = "EncompassDBServer")
    public String EncompassDBServer;

    @ColumnInfo(name = "FilePath")
    public String FilePath;

    @ColumnInfo(name = "Files")
    public String Files;

    /**
     * Kept as text rather than a boolean; the map constructor defaults it to "false", and the XML
     * constructor copies whatever text the tag holds.
     */
    @ColumnInfo(name = "IsTestDatabase")
    public String IsTestDatabase;

    public MobileFrameGlobalStatic() {

    }

    public MobileFrameGlobalStatic(Element element) {
        try {
            // Tags are read in this order. A missing one leaves item(0) null, and the exception is
            // printed, leaving that field and all after it null. For example, a document without
            // EChatDashboardID keeps the first seven values and leaves the last six null.
            EncompassID = element.getElementsByTagName("EncompassID").item(0).getTextContent();
            MajorVersion = element.getElementsByTagName("MajorVersion").item(0).getTextContent();
            EntryDashboardID = element.getElementsByTagName("EntryDashboardID").item(0).getTextContent();
            ExceptionDashboardID = element.getElementsByTagName("ExceptionDashboardID").item(0).getTextContent();
            GlobalZipURL = element.getElementsByTagName("GlobalZipURL").item(0).getTextContent();
            MobileFrameAppZipURL = element.getElementsByTagName("MobileFrameAppZipURL").item(0).getTextContent();
            MobileFrameAppZipTimeUpdated = element.getElementsByTagName("MobileFrameAppZipTimeUpdated").item(0).getTextContent();
            EChatDashboardID = element.getElementsByTagName("EChatDashboardID").item(0).getTextContent();
            EChatServerUrl = element.getElementsByTagName("EChatServerUrl").item(0).getTextContent();
            EncompassDBServer = element.getElementsByTagName("EncompassDBServer").item(0).getTextContent();
            FilePath = element.getElementsByTagName("FilePath").item(0).getTextContent();
            Files = element.getElementsByTagName("Files").item(0).getTextContent();
            IsTestDatabase = element.getElementsByTagName("IsTestDatabase").item(0).getTextContent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MobileFrameGlobalStatic(Map<String, Object> mapProps) {
        // A present EncompassID key mapped to null throws NullPointerException from
        // requireNonNull, unlike the other keys, whose null values are stored as null; an absent
        // key gives "".
        EncompassID = mapProps.containsKey("EncompassID") ? (String) Objects.requireNonNull(mapProps.get("EncompassID")) : "";
        MajorVersion = mapProps.containsKey("MajorVersion") ? (String) mapProps.get("MajorVersion") : "";
        EntryDashboardID = mapProps.containsKey("EntryDashboardID") ? (String) mapProps.get("EntryDashboardID") : "";
        ExceptionDashboardID = mapProps.containsKey("ExceptionDashboardID") ? (String) mapProps.get("ExceptionDashboardID") : "";
        GlobalZipURL = mapProps.containsKey("GlobalZipURL") ? (String) mapProps.get("GlobalZipURL") : "";
        MobileFrameAppZipURL = mapProps.containsKey("MobileFrameAppZipURL") ? (String) mapProps.get("MobileFrameAppZipURL") : "";
        MobileFrameAppZipTimeUpdated = mapProps.containsKey("MobileFrameAppZipTimeUpdated") ? (String) mapProps.get("MobileFrameAppZipTimeUpdated") : "";
        EChatDashboardID = mapProps.containsKey("EChatDashboardID") ? (String) mapProps.get("EChatDashboardID") : "";
        EChatServerUrl = mapProps.containsKey("EChatServerUrl") ? (String) mapProps.get("EChatServerUrl") : "";
        EncompassDBServer = mapProps.containsKey("EncompassDBServer") ? (String) mapProps.get("EncompassDBServer") : "";
        FilePath = mapProps.containsKey("FilePath") ? (String) mapProps.get("FilePath") : "";
        Files = mapProps.containsKey("Files") ? (String) mapProps.get("Files") : "";
        IsTestDatabase = mapProps.containsKey("IsTestDatabase") ? (String) mapProps.get("IsTestDatabase") : "false";

    }

    /**
     * Clears both tables before adding IsTestDatabase, so no stored rows survive the move from
     * version 2 to 3.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DELETE FROM MobileFrameDashboard");
            database.execSQL("DELETE FROM MobileFrameGlobalStatic");

            database.execSQL("ALTER TABLE MobileFrameGlobalStatic ADD COLUMN IsTestDatabase TEXT");
        }
    };


    /**
     * Only MobileFrameGlobalStatic is emptied here, so dashboard rows survive; the three added
     * columns are TEXT without NOT NULL, matching the String fields.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DELETE FROM MobileFrameGlobalStatic");
            database.execSQL("ALTER TABLE MobileFrameGlobalStatic ADD COLUMN EChatDashboardID TEXT");
            database.execSQL("ALTER TABLE MobileFrameGlobalStatic ADD COLUMN EncompassDBServer TEXT");
            database.execSQL("ALTER TABLE MobileFrameGlobalStatic ADD COLUMN EChatServerUrl TEXT");
        }
    };
}
