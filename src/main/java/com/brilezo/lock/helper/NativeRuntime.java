/*
 * Loads the native library named helper when the class initializes and hands out one lazily
 * created instance, whose native startService passes a configuration file path to that library.
 */
package com.brilezo.lock.helper;

import android.util.Log;

public class NativeRuntime {

	private static NativeRuntime instance = null;
	
	
	static {
		try {
			Log.i("load","loadLibrary cube helper start..... ");
			System.loadLibrary("helper");
			Log.i("load","loadLibrary cube helper end..... ");
		} catch (Exception e) {
			e.printStackTrace();
 		}
	}

	private NativeRuntime()
	{
		
	}
	
	public static NativeRuntime getInstance()
	{
		if (instance==null)
		{
			instance = new NativeRuntime();
		}
		return instance;
	}
	
	/**
	 * 调用本地库启动服务
	 */
	public native void startService(String configFile);
	
}
