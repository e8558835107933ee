/*
 * Reaches EventDetailsActivity the way a user does: event list, tapped event, synced ticket list,
 * then the info button. It then reads the details list either as "label=value" strings built from
 * EventInfoModel rows or by clicking its alert switch. Alert tests check three things: the stored
 * flag through isAlertEnabled, the alarm recorded by the shadow AlarmManager, and the
 * notifications posted when fire hands that alarm's saved intent to AlarmReceiver directly.
 * Whether the report rows appear depends on which token is signed in.
 */
package com.privivex.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.privivex.android.DAOModel.ScanInfoDAOModel;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.EventInfoModel;
import com.privivex.android.UI.EventDetailsActivity;
import com.privivex.android.UI.TicketListActivity;
import com.privivex.android.Utilities.AlarmReceiver;
import com.privivex.android.Utilities.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event details from the ticket list, the scan-start alert and its reminder. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    private Context context;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
        context = AppTestSupport.signIn();
        db = DatabaseHelper.getDatabaseHelperInstance(context);
    }

    // With ticketcount_report the details show sync status (Pending while a scan waits), bookings, scans and types.
    @Test
    public void detailsShowPendingSyncAndReport() throws Exception {
        // A locally stored scan record, not yet sent, makes the sync status read Pending.
        db.getScanInfoDao().create(new ScanInfoDAOModel("ENC100001", new Date(), 1));
        List<String> rows = rows(open(detailsIntent("Evening Gala")));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Sync status=Pending", "Bookings=10 / 250",
                "Scans per ticket=1", "Scans=1 / 10", "Adult=5", "Student=3", "VIP=2")));
    }

    // Without ticketcount_report (gate user) only the sync status shows, no report rows.
    @Test
    public void reportHiddenWithoutTicketcountReport() throws Exception {
        // Switching to the gate token after signIn but before opening means the report rows must
        // be absent.
        AppSettings.setToken(context, "demo-gate-token-0002");
        List<String> rows = rows(open(detailsIntent("Evening Gala")));
        assertTrue(rows.toString(), rows.contains("Sync status=In sync"));
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Bookings") || r.startsWith("Adult")));
    }

    // An event with no tickets stored still shows its sync status.
    @Test
    public void eventWithoutTicketsShowsSyncStatus() throws Exception {
        List<String> rows = rows(open(detailsIntent("Folk Evening")));
        assertTrue(rows.toString(), rows.contains("Sync status=In sync"));
    }

    // Switched on before scanning opens: stored, alarm five minutes before; it reminds once, and not when switched off.
    @Test
    public void alertRemindsOnceFiveMinutesBeforeScanning() throws Exception {
        Intent details = detailsIntent("Late Symphony");
        Switch alert = alertSwitch(open(details));
        alert.performClick();
        assertTrue(db.isAlertEnabled("5004"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected trigger time is the UTC start time minus scanTime seconds (when scanning
        // opens), minus 300000 ms. For example, scanTime "3600" puts the alarm 3600000 + 300000 ms
        // before the start.
        long opens = utc.parse(details.getStringExtra("startTime")).getTime()
                - Long.parseLong(details.getStringExtra("scanTime")) * 1000;
        assertEquals(opens - 5 * 60000, alarm.triggerAtTime);

        alert.performClick();
        assertFalse(db.isAlertEnabled("5004"));
        // The already scheduled alarm fires while the alert is off and posts nothing.
        assertEquals(0, fire(alarm).size());
        alert.performClick();
        // Switched back on, the same alarm now posts exactly one reminder naming the event.
        assertEquals(Arrays.asList(context.getString(R.string.scan_start_in_five_minutes, "Late Symphony")), fire(alarm));
        // Clears the posted reminder so the repeat fire below shows that no second reminder comes.
        manager().cancelAll();
        assertEquals(0, fire(alarm).size());
    }

    // A switched-on alert stays on when its row is drawn again (scrolled off and back).
    @Test
    public void alertStaysOnWhenItsRowIsRedrawn() throws Exception {
        ListView list = open(detailsIntent("Late Symphony"));
        alertSwitch(list).performClick();
        int alert = 0;
        // Finds the index of the alert row by its isAlert flag; it would run past the end if no
        // row had it.
        while (!((EventInfoModel) list.getAdapter().getItem(alert)).isAlert) {
            alert++;
        }
        // A null convertView forces a fresh row, so the switch state comes from stored data rather
        // than the on-screen view.
        View row = list.getAdapter().getView(alert, null, list);
        assertTrue(((Switch) row.findViewById(R.id.switch_event_detail_list)).isChecked());
    }

    // Switched on again after the event's name changed, the reminder names it as it is now.
    @Test
    public void alertSetAgainCarriesTheCurrentName() throws Exception {
        Intent details = detailsIntent("Late Symphony");
        Switch alert = alertSwitch(open(details));
        alert.performClick();
        alert.performClick();
        // The rename reaches the activity only through the intent's title extra; the alert is off
        // again before this, and it is switched on once more below.
        details.putExtra("title", "Late Symphony Encore");
        alertSwitch(open(details)).performClick();
        assertEquals(Arrays.asList(context.getString(R.string.scan_start_in_five_minutes, "Late Symphony Encore")),
                fire(alarms().getNextScheduledAlarm()));
    }

    // Alerts of two events keep their own alarms, and each reminder names its event.
    @Test
    public void alertsOfTwoEventsEachRemind() throws Exception {
        alertSwitch(open(detailsIntent("Late Symphony"))).performClick();
        alertSwitch(open(detailsIntent("Cup Final"))).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // fire returns every posted notification, so after the second fire the list holds both
        // events' reminders.
        fire(scheduled.get(0));
        List<String> texts = fire(scheduled.get(1));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                context.getString(R.string.scan_start_in_five_minutes, "Late Symphony"),
                context.getString(R.string.scan_start_in_five_minutes, "Cup Final"))));
    }

    // The alert flips back once scanning has opened, and a finished event refuses it; neither stores nor sets an alarm.
    @Test
    public void alertRefusedWhenScanningOpenOrEventFinished() throws Exception {
        Intent details = detailsIntent("Evening Gala");
        Switch alert = alertSwitch(open(details));
        // Scanning for Evening Gala is already open, so the switch flips back to unchecked right
        // after the click.
        alert.performClick();
        assertFalse(alert.isChecked());

        // An end time in the past makes the event finished; the click then shows the finish error
        // dialog and neither stores the flag nor schedules an alarm.
        details.putExtra("endTime", "2020-01-01 10:00:00");
        alertSwitch(open(details)).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(context.getString(R.string.scan_unscan_event_finish_error)));
        assertFalse(db.isAlertEnabled("5001"));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm goes off: AlarmReceiver gets its intent; returns the texts of the notifications shown. */
    private List<String> fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Calls the receiver directly with the intent saved in the alarm's PendingIntent. It
        // returns the text of all notifications currently posted, not only new ones.
        new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        List<String> texts = new ArrayList<>();
        for (Notification posted : shadowOf(manager()).getAllNotifications()) {
            texts.add(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        return texts;
    }

    /** Event list, tap the event, ticket list syncs, then its info button: the intent it starts. */
    private Intent detailsIntent(String title) throws Exception {
        // Opening the ticket list also waits for its first sync, so the event's tickets are stored
        // before the details open.
        TicketListActivity tickets = AppTestSupport.openTicketList(title).get();
        tickets.findViewById(R.id.imageButton_info_toolbar).performClick();
        Intent intent = shadowOf(tickets).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListView open(Intent intent) throws Exception {
        // visible() lays out the list so it has child views, which alertSwitch searches; the
        // adapter is set asynchronously, hence the wait.
        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().visible().get();
        ListView list = activity.findViewById(R.id.event_details_list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            EventInfoModel model = (EventInfoModel) adapter.getItem(i);
            rows.add(model.label + "=" + model.value);
        }
        return rows;
    }

    /**
     * Looks only at on-screen children and returns the first switch found; it fails when the alert
     * row is not drawn.
     */
    private static Switch alertSwitch(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Switch found = list.getChildAt(i).findViewById(R.id.switch_event_detail_list);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no alert row on screen");
    }
}
