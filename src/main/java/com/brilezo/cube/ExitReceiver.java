/*
 * Finishes the CubeActivity it was built with when either the stop-run or the exit-activity
 * broadcast arrives. CubeActivity registers it for exactly these two actions.
 */
package com.brilezo.cube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ExitReceiver extends BroadcastReceiver {
    final CubeActivity activity;

    ExitReceiver(CubeActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        if ("com.brilezo.cube.stop_cube_run".equals(intent.getAction())
                || "com.brilezo.cube.exit_cube_activity".equals(intent.getAction())) {
            this.activity.finish();
        }
    }
}
