/*
 * Entry points that post Bluetooth state, enable and disable tasks to the main looper, so the work
 * runs on the main thread whatever thread calls; results arrive later through the ValueCallback.
 */
package com.brilezo.cube.util;

import android.os.Handler;
import android.os.Looper;

final public class ThreadDispatcher {

	/**
	 * 在主线程查询蓝牙状态
	 */
	public static void queryBluetoothState(ValueCallback callback) {
		// The query passes through StateQueryPoster, which posts once more, so the callback gets a
		// boolean on/off after two posts.
		StateQueryPoster poster = new StateQueryPoster(callback);
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(poster);
	}

	/**
	 * 在主线程开启蓝牙
	 */
	public static void enableBluetooth(ValueCallback callback) {
		BluetoothEnableTask task = new BluetoothEnableTask(callback);
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(task);
	}

	/**
	 * 在主线程关闭蓝牙
	 * 
	 * @param callback
	 */
	public static void disableBluetooth(ValueCallback callback) {
		// Unlike enable, this task reports the negation of disable()'s return value.
		BluetoothDisableTask mTask = new BluetoothDisableTask(callback);
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(mTask);
	}
}
