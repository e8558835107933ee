/*
 * Receives the broadcast that AlarmService schedules, with dateId and eventName extras. It asks
 * DatabaseHelper whether the alert for dateId is still enabled; if so it posts a notification that
 * opens EventActivity and then deletes the stored alert for that date. The notification id is
 * dateId.hashCode(), so a later alert for the same date replaces the one shown.
 */
package com.privivex.android.Utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.R;
import com.privivex.android.UI.EventActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // dateId is the key for the enabled check, the notification id and the delete; if it is
        // missing the hashCode call below throws.
        boolean isAlertEnabled = DatabaseHelper.getDatabaseHelperInstance(context).isAlertEnabled(intent.getStringExtra("dateId"));
        
        if (isAlertEnabled) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.ic_action_filter);
            Intent notificationIntent = new Intent(context, EventActivity.class);
            // Request code 0 with no flags and no extras, so every such notification opens the
            // same plain EventActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher));
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(context.getString(R.string.scan_start_in_five_minutes, intent.getStringExtra("eventName")));
            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(intent.getStringExtra("dateId").hashCode(), mBuilder.build());
            // The alert row is removed only after the notification is posted.
            DatabaseHelper.getDatabaseHelperInstance(context).deleteEventAlertDateId(intent.getStringExtra("dateId"));
        }

    }
}
