/*
 * Starts DrivingModeUpdateService for every broadcast it receives, without reading the intent; the
 * service's alarm broadcasts the action named by the constant declared here.
 */
package com.dravavex.carc.CHPIncidents.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DrivingModeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent drivingModeUpdateIntent = new Intent(context,DrivingModeUpdateService.class);
        context.startService(drivingModeUpdateIntent);
    }

    public static final String ACTION_REFRESH_INCIDENTS_ALARM =
            "com.dravavex.ACTION_REFRESH_INCIDENTS_ALARM";
}
