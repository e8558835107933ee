/*
 * Alarm hooks for the wakeful-service library: a repeating alarm wakes the device every
 * STATUS_CALL_DURATION, and each firing starts SyncStatusService with the stored token when a
 * connection exists.
 */
package com.privivex.android.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppUtilities;

public class AppListener implements WakefulIntentService.AlarmListener {
    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
        // The first alarm fires immediately, and the inexact repeat lets the system batch later
        // ones.
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), AppConstant.STATUS_CALL_DURATION, pi);
    }

    @Override
    public void sendWakefulWork(Context context) {
        // Without a connection nothing is started, so that cycle is skipped.
        if (AppUtilities.isConnectionAvailable(context)) {
            Intent i = new Intent(context, SyncStatusService.class);
            i.putExtra("Interval", AppConstant.STATUS_CALL_DURATION);
            i.putExtra("AccessToken", AppSettings.getToken(context));
            AppSettings.setService(context, true);
            WakefulIntentService.sendWakefulWork(context, i);
        }
    }

    @Override
    public long getMaxAge() {
        // Tells the library how long the alarms may go without firing before it treats them as
        // lost.
        return(AlarmManager.INTERVAL_HALF_HOUR);
    }
}
