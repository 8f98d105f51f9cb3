/*
 * Persists the favorites list in the APP_FAVORITE table through the shared DatabaseManager. Every
 * method opens the manager, gets its SQLiteDatabase and closes it in a finally block, so each call
 * stands alone and needs no setup from callers. Saving replaces everything: clearFavorites empties
 * the table in its own open/close cycle, and then saveFavorites opens again to insert each item.
 * Loading returns the items sorted by their stored time.
 */
package com.brilezo.cube.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brilezo.cube.db.DatabaseManager;
import com.brilezo.cube.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteDao {
    
    /**
     * Always returns a new list, even on failure. Any exception is printed, and the rows read up
     * to that point are returned, so an empty list can mean either no favorites or an early error.
     */
    public static List<FavoriteItem> loadFavorites(){
        Cursor cs=null;
        List<FavoriteItem> list=new ArrayList<FavoriteItem>(4);
        DatabaseManager.getInstance().open();
        try {
            final SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
            // Ascending settime puts the earliest-set favorite first. Rows with equal times come
            // back in no defined order.
            cs=db.rawQuery("SELECT * FROM APP_FAVORITE ORDER BY settime ASC", null);
            while(cs.moveToNext()){
                FavoriteItem item=new FavoriteItem();
                long t=cs.getLong(cs.getColumnIndex("settime"));
                String pkname=cs.getString(cs.getColumnIndex("pkname"));
                String clsname=cs.getString(cs.getColumnIndex("clsname"));
                String labelname=cs.getString(cs.getColumnIndex("labelname"));
                item.setTime(t);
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
        return list;
    }
    /**
     * Replaces the favorite rows with the given items.
     */
    public static void saveFavorites(final List<FavoriteItem> items){
        // The delete and the inserts run in separate open/close cycles. If an insert throws, the
        // loop stops and the table is left empty or partly filled.
        clearFavorites();
        DatabaseManager.getInstance().open();
        try {
            final SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
            for(FavoriteItem item:items){
                ContentValues values=new ContentValues();
                values.put("settime", item.getTime());
                values.put("pkname", item.getPkgName());
                values.put("clsname", item.getClsName());
                values.put("labelname", item.getLabelName());
                db.insert("APP_FAVORITE", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            DatabaseManager.getInstance().close();
        }
    }
    /**
     * Returns true only when the DELETE ran without an SQLException. Any other runtime exception
     * still closes the manager and then propagates.
     */
    public static boolean clearFavorites(){
        DatabaseManager.getInstance().open();
        try{
            final SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
            db.execSQL("DELETE FROM APP_FAVORITE");
            return true;
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            DatabaseManager.getInstance().close();
        }
        return false;
    }
}
