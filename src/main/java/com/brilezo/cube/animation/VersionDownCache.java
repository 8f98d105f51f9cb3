package com.brilezo.cube.animation;

import android.content.Context;

/**
 * 版本下载信息缓存<br>
 * 
 */
public final class VersionDownCache {

	/**
	 * Ids: 3000 version name, 4000 the server's version number, 5000 instruction, 6000 download url,
	 * 7000 total size, 9000 auto update, 10000 wifi only, 12000 bytes downloaded; key "2001" holds
	 * the download state.
	 */
	RmsStore store = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public VersionDownCache(Context context) {
		store = new RmsStore(context, "cube@version_down");
	}

	/**
	 * 重置下载记录为0
	 */
	public final void resetDownload() {
		store.putLongById(12000, 0);
	}

	/**
	 * 保存版本信息
	 * 
	 * @param version
	 */
	public final void setVersion(int version) {
		// Goes through saveVersion, so getVersion, which reads "2001" directly, finds it.
		store.saveVersion(version);
	}

	/**
	 * 保存服务器上的版本号
	 * 
	 * @param version
	 */
	public final void setServerVersion(long version) {
		store.putLongById(4000, version);
	}

	/**
	 * 保存版本名称
	 * 
	 * @param name
	 */
	public final void setVersionName(String name) {
		store.putStringById(3000, name);
	}

	/**
	 * 设置是否自动更新
	 * 
	 * @param b
	 */
	public final void setAutoUpdate(boolean b) {
		store.putBooleanById(9000, b);
	}

	/**
	 * 获取保存的版本
	 * 
	 * @return 保存的版本，没有则为0
	 */
	public final int getVersion() {
		return store.getInt("2001", 0);
	}

	public final void setTotalSize(long c) {
		store.putLongById(7000, c);
	}

	/**
	 * 保存版本说明
	 * 
	 * @param instruction
	 */
	public final void setInstruction(String instruction) {
		store.putStringById(5000, instruction);
	}

	/**
	 * 设置是否只有在wifi情况下才能下载
	 * 
	 * @param wifi
	 */
	public final void setWifiOnly(boolean wifi) {
		store.putBooleanById(10000, wifi);
	}

	/**
	 * 提取版本名称
	 * 
	 * @return 版本名称
	 */
	public final String getVersionName() {
		return store.getStringById(3000, "");
	}

	/**
	 * 保存已经下载的byte字节数
	 * 
	 * @param bytes
	 */
	public final void setDownloadedBytes(long bytes) {
		store.putLongById(12000, bytes);
	}

	/**
	 * 保存下载的url地址
	 * 
	 * @param url
	 */
	public final void setDownUrl(String url) {
		store.putStringById(6000, url);
	}

	/**
	 * 得到服务器上的版本号
	 * 
	 * @return 版本号
	 */
	public final long getServerVersion() {
		// 0 when nothing is stored, as with getTotalSize and getDownloadedBytes.
		return store.getLongById(4000);
	}

	/**
	 * 提取下载url
	 * 
	 * @return 存储的url或空白字符串
	 */
	public final String getDownUrl() {
		return store.getStringById(6000, "");
	}

	public final long getTotalSize() {
		return store.getLongById(7000);
	}

	public final long getDownloadedBytes() {
		return store.getLongById(12000);
	}

	/**
	 * 是否自动更新
	 * 
	 * @return true/false
	 */
	public final boolean isAutoUpdate() {
		return store.getBooleanById(9000);
	}
	/**
	 * 释放资源
	 */
	public final void release() {
		// A second call does nothing; other methods throw NullPointerException afterwards.
		if (store != null) {
			store.clear();
		}
		store = null;
	}
}
