/*
 * Holds one writable database for the whole process and builds its helper from
 * AppState.appContext. The static lock guards both creating the instance and counting open and
 * close calls. getDatabase returns null before the first successful open, after the final close,
 * or when opening threw.
 */
package com.brilezo.cube.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brilezo.app.AppState;

/** Shared database, opened on the first open() and closed when every open() has been matched by close(). */
public final class DatabaseManager {
	/**
	 * volatile lets the double-checked test in getInstance see a fully constructed instance
	 * without taking the lock.
	 */
	private static volatile DatabaseManager instance = null;
	private static Object lock = new Object();
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	private boolean opened;
	private int refCount;
	private Context context;

	private DatabaseManager(Context context) {
		this.context = context;
	}

	public static DatabaseManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new DatabaseManager(AppState.appContext);
			}
		}
		return instance;
	}

	public final SQLiteDatabase getDatabase() {
		return this.database;
	}

	public final void open() {
		synchronized (lock) {
			// The count rises even when opening throws, so even a failed open needs its matching
			// close.
			this.refCount++;
			if (!this.opened) {
				try {
					if (this.helper == null) {
						this.helper = new DatabaseHelper(this.context);
					}
					this.database = this.helper.getWritableDatabase();
					this.opened = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void close() {
		synchronized (lock) {
			this.refCount--;
			// After two opens, the first close leaves the count at 1 and keeps the database; the
			// second reaches 0 and closes it.
			if ((this.refCount <= 0) && (this.opened)) {
				try {
					try {
						if (this.helper != null)
							this.helper.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					this.helper = null;
					if (this.database != null)
						this.database.close();
					this.database = null;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This is reset even if closing threw, so the next open builds a new helper.
					this.opened = false;
				}
			}
		}
	}
}
