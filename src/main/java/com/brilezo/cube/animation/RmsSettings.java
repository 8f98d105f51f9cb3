package com.brilezo.cube.animation;

import android.content.Context;

import com.brilezo.app.AppState;

/**
 * 立方体设置存储
 */
public final class RmsSettings {

	RmsStore store;

	public RmsSettings() {
		store = new RmsStore(AppState.appContext, "rmsset@com.brilezo.cube");
	}
	
	public RmsSettings(Context context){
		store = new RmsStore(context, "rmsset@com.brilezo.cube");
	}

	public final int getOffset(boolean isleft) {
		return store.getInt("65538"
				+ (!isleft ? "right" : "_left"), 50);
	}

	/**
	 * 释放资源
	 */
	public final void release() {
		store.clear();
		store = null;
	}

	/**
	 * 
	 * @param offset
	 * @param isleft
	 */
	public final void setOffset(int offset, boolean isleft) {
		store.putInt("65538"
				+ (!isleft ? "right" : "_left"), offset);
	}

	public final boolean isEnabled() {
		return store.getBoolean("65537", false);
	}

	/**
	 * 标注已经打开
	 */
	public final void enable() {
		// The id 65537 becomes the string "65537", the same key isEnabled reads.
		store.putBooleanById(65537, true);
	}
}
