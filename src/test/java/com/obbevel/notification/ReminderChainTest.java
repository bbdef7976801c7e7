package com.obbevel.notification;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.testing.TestWorkerBuilder;

import com.obbevel.circle.box.CircleBox;
import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;

import scoreserver.ScoreServer;

/**
 * The daily reminder, from the alarm CircleBox arms at start to the posted notification,
 * and the two WorkManager reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderChainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private SavesHandler saves;
    private String serverUrl;
    private HttpServer server;

    @Before
    public void setUp() {
        // These statics outlive a single test, so each test starts them from the same values.
        ReflectionHelpers.setStaticField(AlarmReceiverO.class, "GAME_NAME", null);
        ReflectionHelpers.setStaticField(AlarmReceiverO.class, "CLASS_NAME", null);
        ReflectionHelpers.setStaticField(MyJobIntentService.class, "foundPosition", -1);
        ReflectionHelpers.setStaticField(NotificationWorker.class, "foundPosition", -1);
        // Kept for tearDown to restore, since tests point SERVER_URL at a local server.
        serverUrl = ScoreService.SERVER_URL;
        saves = new SavesHandler(app, "circlebox");
    }

    @After
    public void tearDown() {
        ScoreService.SERVER_URL = serverUrl;
        if (server != null) server.stop(0);
    }

    /** A new user's start arms an exact wake-up alarm for AlarmReceiverO a day ahead. */
    @Test
    public void startArmsDailyAlarm() {
        long now = System.currentTimeMillis();
        CircleBox game = Robolectric.buildActivity(CircleBox.class).setup().get();
        ScheduledAlarm alarm = nextAlarmADayAfter(now);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiverO.class.getName(), fires.getComponent().getClassName());
        assertEquals("circlebox", fires.getStringExtra("gamename"));
        assertEquals(CircleBox.class.getName(), fires.getStringExtra("classname"));
        assertArrayEquals(new String[]{POST_NOTIFICATIONS},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * The alarm fires, AlarmReceiverO queues MyJobIntentService, and its work posts the
     * reminder only when push is on (plain text, the rank text once a rank was saved, or the text
     * of "name=text") and re-arms the alarm every time.
     */
    @Test
    public void firedAlarmPostsReminderAndReArms() throws Exception {
        Robolectric.buildActivity(CircleBox.class).setup();
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        shadowOf(alarms).fireAlarm(alarm);
        // Delivers the alarm's broadcast, so AlarmReceiverO gets to queue the job.
        idle();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(MyJobIntentService.class.getName(), jobs.get(0).getService().getClassName());
        // A copy: re-arming updates the alarm's own intent in place.
        Intent work = new Intent(shadowOf(alarm.operation).getSavedIntent());

        // Push off: nothing, not even a fixed text (posted at once, so a miss would show here).
        saves.setPushNotif(false);
        runWork(new Intent(work).putExtra("gamename", "circlebox=Come back"));
        idle();
        assertTrue(posted().isEmpty());

        // Push on, score server down: no rank known, the plain text.
        saves.setPushNotif(true);
        // A port that was bound and then freed: nothing listens, so the rank lookup fails.
        ScoreService.SERVER_URL = "http://localhost:" + unusedPort() + "/";
        runWork(work);
        assertEquals(app.getString(R.string.push_text), awaitReminder().extras.getString(Notification.EXTRA_TEXT));

        // First rank found: still the plain text, the rank (1st) is saved.
        startScoreServer();
        saves.setSavedScore(100);
        runWork(work);
        assertEquals(app.getString(R.string.push_text), awaitReminder().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, saves.getSavedPosition());

        // Three players pass the best score: 4th now, three places down; posted before the work ends.
        submitScores(150, 200, 250);
        runWork(work);
        assertEquals(1, posted().size());
        Notification record = awaitReminder();
        // Rank 4 after three higher scores; 1 − 4 gives -3 places.
        assertEquals(app.getString(R.string.push_record_text, "4 (-3)"), record.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(record.contentIntent).getSavedIntent();
        assertEquals(CircleBox.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(NotificationWorker.pushRecord, false));

        runWork(new Intent(work).putExtra("gamename", "circlebox=Come back"));
        assertEquals("Come back", awaitReminder().extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * The WorkManager reminder posts its input text or the rank text and succeeds, and posts
     * nothing without the notification permission; the reward reminder opens CircleBox for an
     * unknown class and sets "hasReward"; all in one channel.
     */
    @Test
    public void workersPostReminders() throws Exception {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        assertEquals(ListenableWorker.Result.success(), worker(NotificationWorker.class, CircleBox.class.getName(), "Daily boards").doWork());
        assertEquals("Daily boards", awaitReminder().extras.getString(Notification.EXTRA_TEXT));

        startScoreServer();
        saves.setSavedScore(100);
        saves.setSavedPosition(1);
        // 300 and 400 beat the saved 100: rank 3, and 1 − 3 gives -2.
        submitScores(300, 400);
        Worker rank = worker(NotificationWorker.class, CircleBox.class.getName(), null);
        // doWork runs on a thread of its own while the main looper keeps being idled.
        offMain(rank::doWork);
        assertEquals(1, posted().size());
        assertEquals(app.getString(R.string.push_record_text, "3 (-2)"), awaitReminder().extras.getString(Notification.EXTRA_TEXT));

        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        // Clears earlier posts so the check below sees only this worker's.
        notifications.cancelAll();
        assertEquals(ListenableWorker.Result.success(), worker(NotificationWorker.class, CircleBox.class.getName(), "Daily boards").doWork());
        // Idles first, so a post queued on the main looper would show in the check.
        idle();
        assertTrue(posted().isEmpty());

        assertEquals(ListenableWorker.Result.success(),
                worker(com.obbevel.circle.notifications.NotificationWorker.class, "com.obbevel.Gone", null).doWork());
        Notification reward = awaitReminder();
        assertEquals(app.getString(R.string.pushtext), reward.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CircleBox.class.getName(), shadowOf(reward.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(saves.getBooleanParam("hasReward", false));
        // Both worker classes post through the same channel.
        assertEquals(1, notifications.getNotificationChannels().size());
    }

    /** Runs one work item as JobIntentService's host would, after taking the pending alarm away. */
    private void runWork(Intent work) throws InterruptedException {
        notifications.cancelAll();
        // Cancelled first, so the single alarm found afterwards shows that the work re-armed it.
        AlarmReceiverO.cancelAlarm(app);
        long now = System.currentTimeMillis();
        // Only created: onHandleWork is called directly here, not through the job queue.
        MyJobIntentService service = Robolectric.buildService(MyJobIntentService.class).create().get();
        offMain(() -> service.onHandleWork(work));
        nextAlarmADayAfter(now);
    }

    /** Runs work on its own thread, as its host does, and the main looper until it ends. */
    private static void offMain(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        // join(20) rather than join(): the main looper must keep being idled while the work runs,
        // or work waiting on it would hang.
        while (thread.isAlive()) {
            idle();
            thread.join(20);
        }
    }

    private ScheduledAlarm nextAlarmADayAfter(long now) {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        long ahead = scheduled.get(0).triggerAtTime - now;
        // Due from one day after now up to a minute past that, allowing for time spent before
        // arming.
        assertTrue("due in " + ahead, ahead >= AlarmManager.INTERVAL_DAY && ahead < AlarmManager.INTERVAL_DAY + 60000);
        return scheduled.get(0);
    }

    private <W extends Worker> Worker worker(Class<W> type, String className, String text) {
        Data input = new Data.Builder().putString("gamename", "circlebox").putString("classname", className)
                .putString(NotificationWorker.pushParam, text).build();
        return TestWorkerBuilder.from(app, type, Executors.newSingleThreadExecutor()).setInputData(input).build();
    }

    /** Waits for the rank lookup (network threads, then the main looper) to post the reminder. */
    private Notification awaitReminder() throws InterruptedException {
        // Polls up to 250 × 20 ms = 5 s, idling the main looper between tries.
        for (int i = 0; i < 250 && posted().isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, posted().size());
        Notification reminder = posted().get(0);
        // Cancelled so the next wait only sees a new post.
        notifications.cancelAll();
        return reminder;
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    private void startScoreServer() throws Exception {
        server = ScoreServer.start(0);
        ScoreService.SERVER_URL = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private static void submitScores(int... scores) throws Exception {
        for (int score : scores) {
            // Each score gets its own device id (d150, d200, ...), so each counts as a separate
            // entry.
            new URL(ScoreService.SERVER_URL + "submit?game=circlebox&board=classic&device=d" + score + "&score=" + score)
                    .openStream().close();
        }
    }

    private static int unusedPort() throws Exception {
        // Bound and closed at once: the port was free a moment ago and nothing listens on it now.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
