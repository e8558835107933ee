/*
 * Schedules a one-time wake-up broadcast to AlarmReceiver for one event date. The constructor
 * builds the PendingIntent and startAlarm sets its time.
 */
package com.privivex.android.Utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmService {
	private Context context;
	private PendingIntent mAlarmSender;

	public AlarmService(Context context, String dateId, String eventName) {
		this.context = context;
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.putExtra("dateId", dateId);
		alarmIntent.putExtra("eventName", eventName);
		// Using dateId.hashCode() as request code with FLAG_UPDATE_CURRENT makes a second service
		// for the same dateId reuse this PendingIntent with new extras.
		mAlarmSender = PendingIntent.getBroadcast(context, dateId.hashCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	}

	public void startAlarm(Calendar calendar) {
		long firstTime = calendar.getTimeInMillis();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; a new set for the same
		// PendingIntent replaces the old alarm.
		am.set(AlarmManager.RTC_WAKEUP, firstTime, mAlarmSender);

	}
}
