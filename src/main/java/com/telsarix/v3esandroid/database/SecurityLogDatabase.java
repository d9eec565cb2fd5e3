package com.telsarix.v3esandroid.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.entity.CardEntity;
import app.entity.EventLogEntity;
import app.entity.ScanLogEntity;
import app.entity.UrlScanEntity;
import app.entity.WebFilterBrowserData;

/**
 * The Room database holding the tables SecurityLogDao reads and writes. Room's annotation
 * processor generates the implementation. The callers (CardDatabase) query it on whatever thread
 * they run on, the UI thread included.
 */
@Database(entities = {ScanLogEntity.class, EventLogEntity.class, CardEntity.class,
        WebFilterBrowserData.class, UrlScanEntity.class}, version = 1, exportSchema = false)
public abstract class SecurityLogDatabase extends RoomDatabase {
    static final String DATABASE_NAME = "security_log.db";

    private static volatile SecurityLogDatabase instance;
    private static Context instanceContext;

    public abstract SecurityLogDao securityLogDao();

    /**
     * One database per application context: a new application (as in each test) opens its own.
     */
    public static synchronized SecurityLogDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instanceContext != appContext) {
            instance = Room.databaseBuilder(appContext, SecurityLogDatabase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
            instanceContext = appContext;
        }
        return instance;
    }
}
