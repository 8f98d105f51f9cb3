/*
 * Configuration store built on FileData under the name given to the constructor. Its string
 * constants name the setting keys: send rule, channel, product and supplier ids, wifi-only, debug,
 * use id, version code, data state, woeId and abroad.
 */
package com.telmerex.statistics;

public class ConfigData extends FileData {

	public static final String SEND_RULE = "sendRule";
	public static final String CHANNELID = "channelId";
	public static final String PRODUCTID = "productId";
	public static final String SUPPLIERID = "supplierId";
	public static final String ONLYWIFI = "onlyWifi";
	public static final String DEBUG = "debug";
	public static final String USEID = "useId";
	public static final String VERSIONCODE = "versionCode";
	public static final String DATASTATE = "dataState";
	public static final String WOEID = "woeId";
	public static final String IS_ABROAD = "abroad";

	/**
	 * These two values are the states defined for the dataState key.
	 */
	public static final String STATE_NONE = "0";
	public static final String STATE_SEND = "1";

	public ConfigData(String name) {
		super(name);
	}
}
