/*
 * Robolectric tests drive DownloadService by calling onStartCommand directly with intents built by
 * DownloadServiceController, against a local file server from DownloadTestKit. Results are read
 * from the download DAO, the service's broadcasts and its active notifications; downloads run in
 * the background, so waitUntil polls for each expected state. setUp gives every test a clean
 * database, a set network state, a 200,000-byte body and a 50,000-byte chunk length, and tearDown
 * restores the static chunk length and closes the server. The tests cover a plain download, the
 * pause, resume, restart and remove commands, and recovery from a lost connection through the
 * receivers and scheduled jobs.
 */
package valnonix.apps.vd.downloadmanager;

import static app.download.DownloadTestKit.entry;
import static app.download.DownloadTestKit.network;
import static app.download.DownloadTestKit.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.download.DownloadTestKit;
import app.download.HttpDownloadTask;
import app.download.service.DownloadServiceController;
import db.dao.DaoRegistry;
import db.dao.DataTestSupport;
import download.DownloadStatusMessages;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.vd.downloadmanager.job.OnBatteryChargedJob;
import valnonix.apps.vd.downloadmanager.job.OnConnectionAvailableJob;
import valnonix.apps.vd.downloadmanager.receiver.ConnectivityChangeReceiver;
import valnonix.apps.vd.downloadmanager.receiver.PowerConnectDisconnectReceiver;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public DownloadTestKit.FileServer server;
    /**
     * Each test gets a fresh 200,000-byte body, which every finished file is compared against.
     */
    public final byte[] body = DownloadTestKit.data(200_000);
    public Application app;
    public DownloadService service;
    public DownloadServiceController controller;
    /**
     * Counts start commands so each one gets a new id, starting at 1.
     */
    public int startId;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Downloads complete under network(true, false, ...); the connection test starts from
        // network(false, true, ...) instead.
        network(true, false, "ONLY_WIFI");
        // chunkLength is static, so it outlives this test; with 50,000 the body is fetched in four
        // chunks, and tearDown restores the 1 MiB default.
        HttpDownloadTask.chunkLength = 50_000;
        server = new DownloadTestKit.FileServer().serve("/f.bin", body);
        service = Robolectric.buildService(DownloadService.class).create().get();
        controller = new DownloadServiceController();
        // Intents recorded while creating the service are cleared, so the assertions see only what
        // the test causes.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearBroadcastIntents();
    }

    @After
    public void tearDown() {
        HttpDownloadTask.chunkLength = 1024 * 1024;
        server.close();
    }

    private void send(Intent intent) {
        // The service is called directly, as the system would call it, with a new start id each
        // time.
        service.onStartCommand(intent, 0, ++startId);
    }

    private void send(String action, long id) {
        send(controller.createDownloadIdIntent(action, id));
    }

    private long start(String name) throws Exception {
        // The temporary file exists, empty, before the download writes into it.
        File file = tmp.newFile(name);
        send(controller.createDownloadIntent(file.getPath(), new HttpRequest(server.url("/f.bin"))));
        // The record is looked up right after the command returns, so onStartCommand has to create
        // it synchronously; the lookup finds it by path.
        return DaoRegistry.getDownloadDao().getAll().stream()
                .filter(e -> e.path.equals(file.getPath())).findFirst().get().id;
    }

    /** The RESPONSE_STATUS_PARAM of the last broadcast with this action. */
    private String lastResponse(String action) {
        String status = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Later matches overwrite earlier ones, so the last broadcast wins; null when none had
            // this action.
            if (action.equals(intent.getAction())) {
                status = intent.getStringExtra("RESPONSE_STATUS_PARAM");
            }
        }
        return status;
    }

    private Notification notification(long id) {
        for (StatusBarNotification n : service.manager.getActiveNotifications()) {
            // Notifications are matched by DownloadService.notificationId(id); null when none is
            // active for this download.
            if (n.getId() == DownloadService.notificationId(id)) {
                return n.getNotification();
            }
        }
        return null;
    }

    @Test
    public void startWritesTheFileAndNotificationsFollowIt() throws Exception {
        // The server is slowed here, and the wait below needs a progress notification above 0
        // before the download completes.
        server.pauseEveryKb = 40;
        long id = start("a.bin");
        assertEquals("OK", lastResponse("DOWNLOAD_START_RESP"));
        // Starting a download puts the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        waitUntil(() -> notification(id) != null
                && notification(id).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        assertEquals("a.bin", notification(id).extras.getString(Notification.EXTRA_TITLE));

        // Status 2 is the value this class waits for before reading a finished file.
        waitUntil(() -> entry(id).status == 2);
        assertArrayEquals(body, Files.readAllBytes(new File(entry(id).path).toPath()));
        waitUntil(() -> DownloadStatusMessages.successfulStatus.equals(
                String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "DOWNLOAD_FINISHED_IND".equals(i.getAction())));
        // With no download left, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pauseResumeRestartAndRemoveAnswer() throws Exception {
        server.pauseEveryKb = 50;
        long id = start("p.bin");
        // The pause is sent only once bytes have arrived, so it reaches a running download.
        waitUntil(() -> entry(id).downloaded > 0);
        send("DOWNLOAD_PAUSE_REQ", id);
        assertEquals("OK", lastResponse("DOWNLOAD_PAUSE_RESP"));
        // A paused download has status 3.
        assertEquals(3, entry(id).status);

        // Setting pauseEveryKb to 0 lets the resumed download run without pauses.
        server.pauseEveryKb = 0;
        send("DOWNLOAD_RESUME_REQ", id);
        assertEquals("OK", lastResponse("DOWNLOAD_RESUME_RESP"));
        waitUntil(() -> entry(id).status == 2);
        assertArrayEquals(body, Files.readAllBytes(new File(entry(id).path).toPath()));
        // Resuming a download that is already finished answers NOK.
        send("DOWNLOAD_RESUME_REQ", id);
        assertEquals("NOK", lastResponse("DOWNLOAD_RESUME_RESP"));

        // Restart fetches the whole file again and writes the same bytes.
        send("DOWNLOAD_RESTART_REQ", id);
        assertEquals("OK", lastResponse("DOWNLOAD_RESTART_RESP"));
        waitUntil(() -> entry(id).status == 2);
        assertArrayEquals(body, Files.readAllBytes(new File(entry(id).path).toPath()));

        // Remove deletes both the file and the record, so a second remove of the same id answers
        // NOK.
        send("DOWNLOAD_REMOVE_REQ", id);
        assertEquals("OK", lastResponse("DOWNLOAD_REMOVE_RESP"));
        assertFalse(new File(tmp.getRoot(), "p.bin").exists());
        assertFalse(DaoRegistry.getDownloadDao().contains(id));
        send("DOWNLOAD_REMOVE_REQ", id);
        assertEquals("NOK", lastResponse("DOWNLOAD_REMOVE_RESP"));

        // without ranges a started download can't be paused
        server.rangedLeft = 0;
        server.pauseEveryKb = 50;
        long plain = start("n.bin");
        waitUntil(() -> entry(plain).downloaded > 0);
        send("DOWNLOAD_PAUSE_REQ", plain);
        // Without range support the pause is refused, and the download keeps status 1.
        assertEquals("PAUSE_NOT_SUPPORTED", lastResponse("DOWNLOAD_PAUSE_RESP"));
        assertEquals(1, entry(plain).status);
        // The plain download is removed before the test ends; its answer is not checked.
        send("DOWNLOAD_REMOVE_REQ", plain);
    }

    private static JobParameters jobParameters(int jobId) throws Exception {
        // the scheduler's constructor is hidden: an empty one with its id set
        Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        // theUnsafe is a private static field; allocateInstance builds the object without running
        // a constructor, so every field keeps its default.
        unsafe.setAccessible(true);
        JobParameters params = (JobParameters) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(JobParameters.class);
        // Only jobId is set, through reflection on the private field.
        Field id = JobParameters.class.getDeclaredField("jobId");
        id.setAccessible(true);
        id.setInt(params, jobId);
        return params;
    }

    @Test
    public void lostConnectionResumesThroughTheReceiversAndJobs() throws Exception {
        // The download starts with the network state under which it fails.
        network(false, true, "ONLY_WIFI");
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long id = start("c.bin");
        // the job is scheduled when the service hears of the failure, after the record has it
        waitUntil(() -> scheduler.getPendingJob(OnConnectionAvailableJob.JOB_ID) != null);
        // The failure is recorded as status 4 with subStatus 2004.
        assertEquals(4, entry(id).status);
        assertEquals(2004, entry(id).subStatus);

        network(true, false, "ONLY_WIFI");
        // The started-services queue is cleared, so the next intent taken is the one the receiver
        // sends.
        shadowOf(app).clearStartedServices();
        // The receiver does not resume the download itself; it starts the service with an
        // indication intent, which the test delivers by hand.
        new ConnectivityChangeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Intent connectivity = shadowOf(app).getNextStartedService();
        assertEquals("DOWNLOAD_CONNECTIVITY_CHANGE_IND", connectivity.getAction());
        send(connectivity);
        waitUntil(() -> entry(id).status == 2);

        // Power connected starts the service with the charger state and charging set to true; this
        // intent is only checked, not delivered.
        new PowerConnectDisconnectReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent charger = shadowOf(app).getNextStartedService();
        assertEquals("DOWNLOAD_BATTERY_CHARGER_STATE_CHANGE_IND", charger.getAction());
        assertTrue(charger.getBooleanExtra("IS_BATTERY_CHARGING_PARAM", false));

        // each job ends on the finish broadcast with its own id
        OnConnectionAvailableJob connectionJob = Robolectric.buildService(OnConnectionAvailableJob.class).create().get();
        OnBatteryChargedJob batteryJob = Robolectric.buildService(OnBatteryChargedJob.class).create().get();
        // onStartJob returning true means the job keeps running until it is finished; its start
        // intent carries the scheduled job id.
        assertTrue(connectionJob.onStartJob(jobParameters(OnConnectionAvailableJob.JOB_ID)));
        Intent jobStart = shadowOf(app).getNextStartedService();
        assertEquals("DOWNLOAD_SCHEDULED_JOB_START_IND", jobStart.getAction());
        // The connection job's intent carries 0 and the battery job's carries 1.
        assertEquals(0, jobStart.getIntExtra("SCHEDULED_JOB_ID_PARAM", -1));
        assertTrue(batteryJob.onStartJob(jobParameters(OnBatteryChargedJob.JOB_ID)));
        Intent batteryStart = shadowOf(app).getNextStartedService();
        assertEquals(1, batteryStart.getIntExtra("SCHEDULED_JOB_ID_PARAM", -1));

        send(jobStart);
        waitUntil(() -> shadowOf(connectionJob).getIsJobFinished());
        // Finishing the connection job leaves the battery job running.
        assertFalse(shadowOf(batteryJob).getIsJobFinished());
        send(batteryStart);
        waitUntil(() -> shadowOf(batteryJob).getIsJobFinished());
        // Once its job has finished, the connection job no longer holds its finish receiver.
        assertNull(connectionJob.jobFinishedReceiver);
    }
}
