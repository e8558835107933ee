/*
 * Checks that scans queued in the scan table reach the server through both upload paths,
 * MyJobService and SyncStatusService. Each test queues rows with queueScans, runs one service, and
 * waits until DatabaseHelper reports the sync as done. syncTickets then fetches event 5001's
 * tickets again, and scanCount reads each ticket's scan_count from the local ticket table. The
 * server's count is therefore only seen after this round trip.
 */
package com.privivex.android;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.privivex.android.Async.TicketListAsync;
import com.privivex.android.DAOModel.ScanInfoDAOModel;
import com.privivex.android.DAOModel.TicketDAOModel;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Interface.ITicketListCallback;
import com.privivex.android.Service.AppListener;
import com.privivex.android.Service.MyJobService;
import com.privivex.android.Service.SyncStatusService;
import com.privivex.android.UI.EventActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Queued scans uploaded by both services.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    private Context context;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
        context = AppTestSupport.signIn();
        db = DatabaseHelper.getDatabaseHelperInstance(context);
    }

    /**
     * Each barcode is stored with an ENC prefix and the current time. The tests expect queued
     * barcode 100001 to count against ticket 1001, 100002 against 1002, and so on.
     */
    private void queueScans(String... barcodes) throws Exception {
        for (String barcode : barcodes) {
            db.getScanInfoDao().create(new ScanInfoDAOModel("ENC" + barcode, new Date(), 1));
        }
    }

    /** Runs TicketListAsync for event 5001 with the stored last sync time, as TicketListActivity does. */
    private void syncTickets() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // An error is recorded as its code plus message, so a failing assertion shows why the
        // fetch failed.
        new TicketListAsync(context, null, "1001", "5001", db.getLastTimeStamp("5001"), new ITicketListCallback() {
            @Override
            public void onSuccess(ArrayList<String> ticket) {
                result.set("ok");
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                result.set(errorCode + " " + errorMessage);
            }
        }).execute();
        AppTestSupport.waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    /**
     * Returns null when the ticket is not stored, so a missing ticket fails the comparison with a
     * visible null instead of an exception.
     */
    private String scanCount(String ticket) throws Exception {
        List<TicketDAOModel> rows = db.getTicketDao().queryForEq("ticket", ticket);
        return rows.isEmpty() ? null : rows.get(0).scan_count;
    }

    /** EventActivity schedules job 101; MyJobService uploads three queued scans, deletes all three, and the server counts them. */
    @Test
    public void jobServiceUploadsQueuedScans() throws Exception {
        Intent intent = new Intent(context, EventActivity.class);
        Robolectric.buildActivity(EventActivity.class, intent).setup();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // Job 101 must already be pending when setup returns, so the activity schedules it during
        // startup.
        JobInfo job = scheduler.getPendingJob(101);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        // Waits for the activity's first load of 10 events to finish before any scans are queued.
        AppTestSupport.waitFor(() -> db.getEventList().size() == 10);

        queueScans("100001", "100002", "100005");
        // onStartJob is called directly with null parameters; the JobScheduler does not run the
        // job in this test.
        Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
        // isSyncDone is polled as the sign that the queued scans have been sent and removed.
        AppTestSupport.waitFor(db::isSyncDone);
        syncTickets();
        assertEquals("1", scanCount("1001"));
        assertEquals("1", scanCount("1002"));
        assertEquals("1", scanCount("1005"));
    }

    /** AppListener's wakeful work starts SyncStatusService, which uploads the queued scans and deletes them. */
    @Test
    public void wakefulServiceUploadsQueuedScans() throws Exception {
        queueScans("100003", "100004");
        new AppListener().sendWakefulWork(context);
        // sendWakefulWork must start SyncStatusService. The recorded intent is then given to the
        // service through startCommand with flags 0 and startId 1, because Robolectric only
        // records started services and does not run them.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncStatusService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SyncStatusService.class, started).create().startCommand(0, 1);
        AppTestSupport.waitFor(db::isSyncDone);
        syncTickets();
        assertEquals("1", scanCount("1003"));
        assertEquals("1", scanCount("1004"));
    }
}
