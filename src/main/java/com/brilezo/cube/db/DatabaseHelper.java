/*
 * Opens the app's SQLite database at version 1 with two tables: APP_LOG holds open counts and stay
 * times per app, and APP_FAVORITE holds the time each favorite was set. Both tables are created
 * inside one transaction. An upgrade drops both tables and creates them again, so every stored row
 * is lost.
 */
package com.brilezo.cube.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context) {
		super(context, "qigamecube_db", null, 1);
	}

	private static void createTables(SQLiteDatabase database) {
		// IF NOT EXISTS keeps these statements harmless on a database that already has the tables.
		database.execSQL("CREATE TABLE IF NOT EXISTS APP_LOG ( id integer primary key autoincrement,opennum INT,staytime BIGINT,pkname TEXT,clsname TEXT,labelname TEXT )");
		database
				.execSQL("CREATE TABLE IF NOT EXISTS APP_FAVORITE ( id integer primary key autoincrement,settime BIGINT,pkname TEXT,clsname TEXT,labelname TEXT )");
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		try {
			database.beginTransaction();
			createTables(database);
			// Statements commit only if setTransactionSuccessful runs before endTransaction;
			// otherwise they roll back.
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		try {
			database.beginTransaction();
			database.execSQL("DROP TABLE IF EXISTS APP_LOG");
			database.execSQL("DROP TABLE IF EXISTS APP_FAVORITE");
			createTables(database);
			database.setTransactionSuccessful();
			database.endTransaction();
			database.setVersion(newVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
