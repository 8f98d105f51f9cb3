/*
 * Stores per-app usage records in the APP_LOG table, with saveLog keying each row by package name,
 * through the shared DatabaseManager. Each method opens the manager, works on its SQLiteDatabase
 * and closes it in a finally block. loadLogs fills a list the caller supplies, saveLog updates or
 * inserts a single record, and clearLogs deletes every row. Errors are printed and swallowed,
 * except failures in clearLogs that are not an SQLException.
 */
package com.brilezo.cube.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brilezo.c.cache.UsageRecord;
import com.brilezo.cube.db.DatabaseManager;

import java.util.List;

public final class LogDao {
    
    /**
     * Appends to the given list without clearing it, so calling it twice on the same list adds
     * every row twice. Rows arrive in no specified order because the query has no ORDER BY.
     */
    public static void loadLogs(final List<UsageRecord> list){
        Cursor cs=null;
        DatabaseManager.getInstance().open();
        try {
            final SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
            cs=db.rawQuery("SELECT * FROM APP_LOG", null);
            while(cs.moveToNext()){
                UsageRecord item=new UsageRecord();
                int count=cs.getInt(cs.getColumnIndex("opennum"));
                long time=cs.getLong(cs.getColumnIndex("staytime"));
                String pkname=cs.getString(cs.getColumnIndex("pkname"));
                String clsname=cs.getString(cs.getColumnIndex("clsname"));
                String labelname=cs.getString(cs.getColumnIndex("labelname"));
                item.setOpenNum(count);
                item.setStayTime(time);
                item.setPkgName(pkname);
                item.setClsName(clsname);
                item.setLabelName(labelname);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cs!=null)cs.close();
            DatabaseManager.getInstance().close();
        }
    }
    /**
     * Updates the APP_LOG row of the record's package, or inserts one when there is none.
     */
    public static void saveLog(final UsageRecord record){
        // The values are built before the manager is opened, so an exception from the record's
        // getters leaves nothing open.
        ContentValues values=new ContentValues();
        values.put("opennum", record.getOpenNum());
        values.put("staytime", record.getStayTime());
        values.put("pkname", record.getPackageName());
        values.put("clsname", record.getClassName());
        values.put("labelname", record.getLabel());
        DatabaseManager.getInstance().open();
        try {
            final SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
            // update returns the number of rows it changed. A package that already has a row
            // yields 1 and nothing is inserted, while an unknown package yields 0 and a new row is
            // added. Every row that shares the package name is overwritten.
            if(db.update("APP_LOG", values, "pkname=?", new String[]{record.getPackageName()})==0){
                db.insert("APP_LOG", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            DatabaseManager.getInstance().close();
        }
    }
    /**
     * Returns true only when the DELETE completed without an SQLException.
     */
    public static boolean clearLogs(){
        DatabaseManager.getInstance().open();
        try{
            final SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
            db.execSQL("DELETE FROM APP_LOG");
            return true;
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            DatabaseManager.getInstance().close();
        }
        return false;
    }
}
