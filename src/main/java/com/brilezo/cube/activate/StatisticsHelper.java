/*
 * Thin entry points to the TelmerexAgent singleton: initStatistics has to run before logEvent,
 * because the agent drops events until startAgent has created its sender thread.
 */
package com.brilezo.cube.activate;

import android.content.Context;

import com.brilezo.cube.net.DeviceActivator;
import com.brilezo.cube.util.AppUtil;
import com.telmerex.statistics.TelmerexAgent;

/**
 * Starts the statistics agent for this app and reports camera events.
 */
public final class StatisticsHelper {
	public static void initStatistics(Context context) {
		// The package name becomes the agent's product id and DeviceActivator.CHANNEL its supplier
		// id; the version code is passed as decimal text.
		TelmerexAgent.getInstance().startAgent(context, context.getPackageName(), DeviceActivator.CHANNEL,
				String.valueOf(AppUtil.getVersionCode(context)));
	}

	/** A camera event: "1" one photo, "2" a burst. */
	public static void logEvent(String value) {
		TelmerexAgent.getInstance().onEvent("F3", value);
	}
}
