/*
 * Reads and writes location records in the t_location table through the shared LocationDbHelper
 * connection. Every method gets the database from the helper and calls closeDatabase in finally,
 * which keeps the helper's count balanced so the connection closes only after its last user is
 * done. insert and updateAll each run in one transaction and, like deleteBefore, lock the DAO
 * instance. Exceptions are logged and swallowed, so callers get no error signal. Reads return rows
 * with upload_flag = 1 in batches of up to 100, and updateAll writes beans back by location_id.
 */
package com.pelraria.business.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.pelraria.business.AppContext;
import com.pelraria.business.ParseUtils;
import com.pelraria.business.db.LocationDbHelper;
import com.pelraria.business.db.bean.LocationBean;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {

    private LocationDbHelper dbHelper;

    private static LocationDao instance;

    private LocationDao() {
        dbHelper = LocationDbHelper.getInstance(AppContext.getContext());
    }

    public static LocationDao getInstance() {
        if (instance == null) {
            synchronized (LocationDao.class) {
                if (instance == null) {
                    instance = new LocationDao();
                }
            }
        }

        return instance;
    }


    /**
     * 插入一条定位数据
     */
    synchronized public void insert(LocationBean bean) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.openDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("accid", bean.getAccid());
            values.put("location_time", bean.getLocationTime());
            values.put("longitude", bean.getLongitude());
            values.put("latitude", bean.getLatitude());
            values.put("accuracy", bean.getAccuracy());
            values.put("speed", bean.getSpeed());
            values.put("bearing", bean.getBearing());
            values.put("altitude", bean.getAltitude());
            values.put("building_id", bean.getBuildingId());
            values.put("location_type", bean.getLocationType());
            values.put("upload_flag", bean.getUploadFlag());
            // On a read-only connection the insert is skipped and the empty transaction is still
            // committed.
            if (!db.isReadOnly()) {
                db.insert("t_location", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            // inTransaction covers an exception from openDatabase or beginTransaction, where no
            // transaction exists; if setTransactionSuccessful was not reached, endTransaction
            // rolls back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            // Runs even when openDatabase threw, because the helper had already raised its count.
            if (dbHelper != null) {
                dbHelper.closeDatabase();
            }
        }
    }


    /**
     * 查询前N条定位数据
     */
    public List<LocationBean> queryByAccid(String accid) {
        // Returns a new empty list without opening the database when ParseUtils.isBlank reports
        // the id blank.
        if (ParseUtils.isBlank(accid)) {
            return new ArrayList<>();
        }

        List<LocationBean> dataArray = new ArrayList<>();
        Cursor cursor = null;
        try {
            // This method does not lock the DAO, so it can run while a write is in progress; the
            // helper's count keeps the shared connection open until both are done.
            SQLiteDatabase db = dbHelper.openDatabase();
            // Selects up to 100 rows for this accid with upload_flag = 1. No ORDER BY is given, so
            // SQLite chooses the row order.
            cursor = db.query("t_location",null,"accid = ? and " + "upload_flag = 1",new String[]{accid},null,null,null,"100");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LocationBean bean = new LocationBean();
                    bean.setLocationId(cursor.getInt(cursor.getColumnIndex("location_id")));
                    bean.setAccid(cursor.getString(cursor.getColumnIndex("accid")));
                    bean.setLocationTime(cursor.getLong(cursor.getColumnIndex("location_time")));
                    // Each numeric text column is parsed; a null or unparsable value throws, the
                    // catch logs it, and the list keeps only the rows built before it.
                    bean.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
                    bean.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));
                    bean.setAccuracy(Float.parseFloat(cursor.getString(cursor.getColumnIndex("accuracy"))));
                    bean.setSpeed(Float.parseFloat(cursor.getString(cursor.getColumnIndex("speed"))));
                    bean.setBearing(Float.parseFloat(cursor.getString(cursor.getColumnIndex("bearing"))));
                    bean.setAltitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("altitude"))));
                    bean.setBuildingId(cursor.getString(cursor.getColumnIndex("building_id")));
                    bean.setLocationType(cursor.getInt(cursor.getColumnIndex("location_type")));
                    bean.setUploadFlag(cursor.getInt(cursor.getColumnIndex("upload_flag")));

                    dataArray.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.closeDatabase();
            }
        }

        return dataArray;
    }
    
    
    /**
     * 更新定位上传标记
     */
    synchronized public void updateAll(List<LocationBean> dataArray) {
        SQLiteDatabase db = null;
        try {

            db = dbHelper.openDatabase();
            db.beginTransaction();

            // Each non-null bean rewrites every column of the row with its locationId, all in one
            // transaction. An empty list commits an empty transaction, and an id that matches no
            // row changes nothing.
            for (int i = 0; i < dataArray.size(); i++) {
                LocationBean bean = dataArray.get(i);
                if (bean == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("accid", bean.getAccid());
                values.put("location_time", bean.getLocationTime());
                values.put("longitude", bean.getLongitude());
                values.put("latitude", bean.getLatitude());
                values.put("accuracy", bean.getAccuracy());
                values.put("speed", bean.getSpeed());
                values.put("bearing", bean.getBearing());
                values.put("altitude", bean.getAltitude());
                values.put("building_id", bean.getBuildingId());
                values.put("location_type", bean.getLocationType());
                values.put("upload_flag", bean.getUploadFlag());
                if (!db.isReadOnly()) {
                    db.update("t_location", values, "location_id=?", new String[]{String.valueOf(bean.getLocationId())});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (dbHelper != null) {
                dbHelper.closeDatabase();
            }
        }
    }
    
    
    /**
     * 删除xxx时间之前的数据
     */
    synchronized public void deleteBefore(long latestTime) {
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            // latestTime is a long and is added to the SQL as a number. The comparison is strict,
            // so with 5000 a row at 4999 is removed and a row at 5000 is kept. No transaction is
            // opened here.
            String sql = "delete from " + "t_location" + " where " + "location_time" + " < " + latestTime;
            db.execSQL(sql);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (dbHelper != null) {
                dbHelper.closeDatabase();
            }
        }
    }

}
