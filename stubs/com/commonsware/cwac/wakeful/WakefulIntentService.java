/*
 * Replacement of the cwac-wakeful library, which no registry here serves: only the members the app
 * calls. An IntentService that holds a wake lock while doWakefulWork runs, and alarms that reach
 * AlarmReceiver, which asks the listener to send the work.
 */
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    static final String EXTRA_LISTENER = "com.commonsware.cwac.wakeful.LISTENER";
    private static PowerManager.WakeLock lockStatic;

    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context);

        void sendWakefulWork(Context context);

        long getMaxAge();
    }

    public WakefulIntentService(String name) {
        super(name);
        setIntentRedelivery(true);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:work");
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    /**
     * Takes the wake lock and starts the service; the lock is released when doWakefulWork returns.
     */
    public static void sendWakefulWork(Context context, Intent intent) {
        getLock(context).acquire();
        context.startService(intent);
    }

    /**
     * Hands the listener a PendingIntent for AlarmReceiver to schedule. Unless force is set, an
     * alarm that is already scheduled is left as it is.
     */
    public static void scheduleAlarms(AlarmListener listener, Context context, boolean force) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_LISTENER, listener.getClass().getName());
        if (!force && PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        listener.scheduleAlarms(mgr, pi, context);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
