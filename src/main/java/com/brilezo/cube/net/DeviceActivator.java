/*
 * Sends the device's identifiers, model, version code and channel to the server's activate
 * endpoint. On success it stores the returned user id in an ActivateCache and marks the device
 * activated; TelmerexAgent reads that cache's code as its user id. The listener variant only wraps
 * the blocking call.
 */
package com.brilezo.cube.net;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.brilezo.cube.activate.ActivateListener;
import com.brilezo.cube.activate.RequestSender;
import com.brilezo.cube.animation.ActivateCache;
import com.brilezo.cube.util.AppUtil;
import com.telmerex.androidcube.R;
import com.telmerex.cube.dtd.result.ActivateResult;
import com.telmerex.cube.dtd.result.ResultCode;

/**
 * Activates the device on the server and keeps the user id it is given. Blocks; call it off the
 * main thread.
 */
public final class DeviceActivator {
    /** Channel digits of the packed build string, as the other requests read them. */
    public static final String CHANNEL = "2300101XXSPID^^^^VC,00".substring(1, "2300101XXSPID^^^^VC,00".indexOf("X"));

    /** Tells the listener the user id when activation succeeds; nothing when it fails. */
    public static void activate(Context context, ActivateListener listener) {
        String userId = activate(context);
        // A null listener is allowed; the activation still runs and stores its result.
        if (userId != null && listener != null) {
            listener.onActivated(userId);
        }
    }

    /** The user id, or null when the server refuses or can't be reached. */
    public static String activate(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", AppUtil.getDeviceId(context));
        params.put("simInfo", AppUtil.getSimInfo(context));
        params.put("model", AppUtil.getDeviceModel());
        params.put("versionCode", String.valueOf(AppUtil.getVersionCode(context)));
        params.put("channel", CHANNEL);
        try {
            // The endpoint is the server_url string resource with "activate" appended directly,
            // without any separator being added.
            String reply = HttpUtil.post(context.getString(R.string.server_url) + "activate", params);
            ActivateResult result = (ActivateResult) RequestSender.parse(reply, ActivateResult.class);
            // A refusing status and a missing user id both count as failure, and in either case
            // nothing is written to the cache.
            if (result.getStatus() != ResultCode.SUCCESS || result.getUserId() == null) {
                return null;
            }
            // The cache is released right after writing, just as TelmerexAgent.userId releases it
            // after reading.
            ActivateCache cache = new ActivateCache(context);
            cache.setCode(result.getUserId());
            cache.markActivated();
            cache.release();
            return result.getUserId();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
