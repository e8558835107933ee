/*
 * Replacement of the cwac-wakeful library's alarm receiver (see WakefulIntentService): an alarm
 * names its listener class, which is asked to send the wakeful work.
 */
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String name = intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
            WakefulIntentService.AlarmListener listener =
                    (WakefulIntentService.AlarmListener) Class.forName(name).getDeclaredConstructor().newInstance();
            listener.sendWakefulWork(context);
        } catch (Exception e) {
            Log.e("WakefulIntentService", "cannot reach the alarm listener", e);
        }
    }
}
