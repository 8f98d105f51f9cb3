/*
 * Saves activation data in an RmsStore named "cube.activate@rms" plus a suffix, taken from
 * AppUtil.getSimInfo or passed by the caller, so each suffix gets its own preferences file. Values
 * sit under int ids: 1000 code, 1001 activated flag, 1004 token, 1007 registered flag, 1010
 * timestamp. release nulls the store and every accessor dereferences it, so release must be the
 * last call.
 */
package com.brilezo.cube.animation;

import android.content.Context;

import com.brilezo.cube.util.AppUtil;

/**
 * 激活信息存储<br>
 * 
 */
public final class ActivateCache {
	private RmsStore store = null;

	private String rmsSuffix;

	/**
	 * 构造激活信息缓存
	 * 
	 * @param context
	 */
	public ActivateCache(Context context) {
		if (context != null) {
			rmsSuffix = AppUtil.getSimInfo(context);
		}
		// With a null context rmsSuffix is still null, and string concatenation appends the text
		// "null"; RmsStore then opens no preferences, so writes are skipped and reads return
		// defaults.
		store = new RmsStore(context, "cube.activate@rms" + rmsSuffix);
	}

	/**
	 * 构造激活信息缓存，使用指定后缀
	 * 
	 * @param context
	 * @param rmsSuffix
	 */
	public ActivateCache(Context context, String rmsSuffix) {
		this.rmsSuffix = rmsSuffix;
		store = new RmsStore(context, "cube.activate@rms" + rmsSuffix);
	}

	/**
	 * 获取激活码
	 * 
	 * @return 返回激活码，为空则代表没有
	 */
	public final String getCode() {
		// Returns "" both when no code was saved and when the store has no preferences.
		return store.getStringById(1000, "");
	}

	/**
	 * 设置时间戳
	 * 
	 * @param tiemstamp
	 */
	public final void setTimestamp(long tiemstamp) {
		store.putLongById(1010, tiemstamp);
	}

	/**
	 * 保存激活码
	 * 
	 * @param code
	 *            激活码
	 */
	public final void setCode(String code) {
		store.putStringById(1000, code);
	}

	/**
	 * 标注注册过
	 */
	public final void markRegistered() {
		store.putBooleanById(1007, true);
	}

	/**
	 * 保存认证
	 * 
	 * @param token
	 */
	public final void setToken(String token) {
		store.putStringById(1004, token);
	}

	/**
	 * 标注激活过
	 */
	public final void markActivated() {
		store.putBooleanById(1001, true);
	}

	/**
	 * 是否已经被激活过
	 * 
	 * @return true/false
	 */
	public final boolean isActivated() {
		return store.getBooleanById(1001);
	}

	/**
	 * release resources
	 */
	public final void release() {
		if (store != null) {
			store.clear();
		}
		store = null;
	}

}
