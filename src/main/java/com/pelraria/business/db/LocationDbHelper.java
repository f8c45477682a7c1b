/*
 * Opens one shared location database with a reference count, so callers share a single writable
 * connection, and creates the location table the first time the database is set up.
 */
package com.pelraria.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class LocationDbHelper extends SQLiteOpenHelper {

    private static volatile LocationDbHelper instance;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase; the first open gets the
     * connection and the last close shuts it. For example, open, open, close leaves it open at
     * count 1.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;

    private LocationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    private LocationDbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    private LocationDbHelper(Context context, String name) {
        this(context, name, 1);
    }

    private LocationDbHelper(Context context) {
        // Uses file guardianEveryDays.db at schema version 1 with the default cursor factory.
        this(context, "guardianEveryDays.db");
    }

    /**
     * The context is used only by the call that creates the instance; contexts passed later are
     * ignored.
     */
    public static LocationDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationDbHelper.class) {
                if (instance == null) {
                    instance = new LocationDbHelper(context);
                }
            }
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Coordinates and motion values are stored in text columns, so readers must parse them
        // back to numbers; upload_flag and location_type are integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_location(location_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,accid text,location_time Long,longitude text,latitude text,accuracy text,speed text,bearing text,altitude text,building_id text,upload_flag Integer,location_type Integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
