/*
 * Static upload helpers for the statistics agent. Each method checks that a user id is present and
 * that TelmerexAgent has a save path, picks an endpoint from the agent's debug and abroad flags,
 * and posts through HttpClientUtils, returning the response text. A failed check or a thrown
 * exception yields null, so the return value does not tell a skipped send from a failed one. Event
 * and real-time data go as a Util head followed by the string's bytes; error reports add device
 * and version fields as parameters; the send-rule request posts parameters only.
 */
package com.telmerex.statistics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpSender {
	public static final String TAG = "http";

	/**
	 * 一般数据上传
	 */
	public static String sendData(String userId, String data) {
		String result = null;
		try {
			// A null or empty user id ends the call before any network work and returns null.
			if (TextUtils.isEmpty(userId)) {
				if (Log.sLOG) {
					Log.i(TAG, "sendData 无userId.........");
				}
				return result;
			}
			// The save path is not otherwise used here; a null value only blocks sending, and null
			// is returned.
			if (TelmerexAgent.getInstance().mSavePath == null) {
				if (Log.sLOG) {
					Log.i(TAG, "sendData 未获取内部存储路径.........");
				}
				return result;
			}
			if (Log.sLOG) {
				Log.i(TAG, "sendData: " + data);
			}
			// head 信息
			byte[] head = Util.getHead(data);
			// The body is the head bytes followed by the data bytes in the platform default
			// charset; a null data reaches the catch block and returns null.
			byte[] postData = Util.addBytes(head, data.getBytes());

			// Debug takes precedence: with debug on, the test host is used even when abroad is
			// set; otherwise abroad picks the abroad host, and the domestic host is the default.
			String url = TelmerexAgent.getInstance().ismDebug() ? "http://log.test.stats.example/l/api/log/operate/write"
					: (TelmerexAgent.getInstance().isAbroad() ? "http://dh.abroad.example/l/api/log/operate/write"
							: "http://dh.stats.example/l/api/log/operate/write");
			if (Log.sLOG)
				Log.i(TAG, "sendData url:" + url);
			// The response string is returned as it comes back; no status check happens here.
			String code = HttpClientUtils.post(url, postData);
			if (Log.sLOG)
				Log.i(TAG, "sendData result:" + code);
			return code;
		} catch (Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 错误信息上传
	 */
	public static String sendErr(String userId, byte[] data) {
		String result = null;
		try {
			if (TextUtils.isEmpty(userId)) {
				if (Log.sLOG) {
					Log.i(TAG, "sendErr 无userId.........");
				}
				return result;
			}
			if (TelmerexAgent.getInstance().mSavePath == null) {
				if (Log.sLOG) {
					Log.i(TAG, "sendErr 未获取内部存储路径.........");
				}
				return result;
			}
			// These fields travel as request parameters, separate from the head-plus-bytes body;
			// sdk is always the literal 2.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("verInfo", TelmerexAgent.getInstance().getVersionCode());
			params.put("osVersion", String.valueOf(Util.getOsVersion()));
			params.put("sdk", "2");
			params.put("phoneModel", String.valueOf(Util.getModel()));
			params.put("brand", String.valueOf(Util.getBrand()));
			params.put("vendorCode", TelmerexAgent.getInstance().getSupplierId());
			params.put("productCode", TelmerexAgent.getInstance().getProductId());
			// Here the data is already bytes, so the head is computed from the byte array rather
			// than from a string.
			byte[] head = Util.getHead(data);
			byte[] postData = Util.addBytes(head, data);
			// For logging only: this query string is assembled apart from params and is not what
			// gets sent.
			if (Log.sLOG) {
				Log.i(TAG, "sendErr url: " + (TelmerexAgent.getInstance().ismDebug() ? "http://log.test.stats.example/l/api/log/err/write" : (TelmerexAgent
						.getInstance().isAbroad() ? "http://de.abroad.example/l/api/log/err/write" : "http://de.stats.example/l/api/log/err/write"))
						+ "?userId=" + userId + "&verInfo=" + TelmerexAgent.getInstance().getVersionCode()
						+ "&osVersion=" + String.valueOf(Util.getOsVersion()) + "&sdk=2"
						+ "&phone=" + String.valueOf(Util.getModel()) + "&brand=" + String.valueOf(Util.getBrand())
						+ "&vendorCode=" + TelmerexAgent.getInstance().getSupplierId() + "&productCode="
						+ TelmerexAgent.getInstance().getProductId());
			}
			// Same debug-then-abroad choice as in sendData, applied to the error-write path.
			String url = TelmerexAgent.getInstance().ismDebug() ? "http://log.test.stats.example/l/api/log/err/write" : (TelmerexAgent.getInstance()
					.isAbroad() ? "http://de.abroad.example/l/api/log/err/write" : "http://de.stats.example/l/api/log/err/write");
			// This overload sends both the parameter map and the byte body.
			String code = HttpClientUtils.post(url, params, postData);
			if (Log.sLOG) {
				Log.i(TAG, "sendErr result:" + code);
			}
			return code;
		} catch (Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 实时数据上传
	 */
	public static String sendImmediateData(String userId, String data) {
		String result = null;
		try {
			if (TextUtils.isEmpty(userId)) {
				if (Log.sLOG) {
					Log.i(TAG, "sendImmediateData 无userId.........");
				}
				return result;
			}
			if (TelmerexAgent.getInstance().mSavePath == null) {
				if (Log.sLOG) {
					Log.i(TAG, "sendImmediateData 未获取内部存储路径.........");
				}
				return result;
			}
			// Unlike sendData, the payload is first rewrapped with the user id, and the head is
			// computed from that formatted string.
			data = Util.getNetImmediateFormat(userId, data);
			if (Log.sLOG) {
				Log.i(TAG, "sendImmediateData: " + data);
			}
			// head 信息
			byte[] head = Util.getHead(data);
			byte[] postData = Util.addBytes(head, data.getBytes());

			// Real-time endpoint, chosen in the same debug-then-abroad order.
			String url = TelmerexAgent.getInstance().ismDebug() ? "http://log.test.stats.example/l/api/log/timely/write"
					: (TelmerexAgent.getInstance().isAbroad() ? "http://dr.abroad.example/l/api/log/timely/write"
							: "http://dr.stats.example/l/api/log/timely/write");
			if (Log.sLOG)
				Log.i(TAG, "sendImmediateData url:" + url);
			String code = HttpClientUtils.post(url, postData);
			if (Log.sLOG)
				Log.i(TAG, "sendImmediateData result:" + code);
			return code;
		} catch (Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取数据上传规则
	 */
	public static String requestSendRule(String userId) {
		String result = null;
		try {
			if (TextUtils.isEmpty(userId)) {
				if (Log.sLOG) {
					Log.i(TAG, "requestSendRule 无userId.........");
				}
				return result;
			}
			if (TelmerexAgent.getInstance().mSavePath == null) {
				if (Log.sLOG) {
					Log.i(TAG, "requestSendRule 未获取内部存储路径.........");
				}
				return result;
			}
			// Only userId and sdk are posted, with no body; the rule response is returned
			// unparsed.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			params.put("sdk", "2");
			String url = TelmerexAgent.getInstance().ismDebug() ? "http://log.test.stats.example/l/api/eventCollectRule/rule"
					: (TelmerexAgent.getInstance().isAbroad() ? "http://dc.abroad.example/l/api/eventCollectRule/rule"
							: "http://dc.stats.example/l/api/eventCollectRule/rule");
			if (Log.sLOG) {
				Log.i(TAG, "requestSendRule url:" + url);
			}
			String code = HttpClientUtils.post(url, params);
			if (Log.sLOG) {
				Log.i(TAG, "requestSendRule result:" + code);
			}
			return code;
		} catch (Exception e) {
			if (Log.sLOG) {
				Log.w(e);
			}
			e.printStackTrace();
		}
		return result;
	}

}
