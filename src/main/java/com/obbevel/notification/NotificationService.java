package com.obbevel.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.util.AppExecutors;
import com.obbevel.common.util.CheckInternetConnectionWithoutAsyncTask;

/**
 * Shows the daily reminder below API 26, the one MyJobIntentService shows from API 26 on, when
 * push is on in the game's settings, then stops itself. AlarmReceiver starts it with "gamename"
 * ("name" or "name=text") and "classname", and re-arms the alarm itself.
 */
public class NotificationService extends Service {

    /**
     * Filled from the start intent's extras in onStart and kept in this service instance.
     */
    String GAME_NAME = null;
    Class CLASS_NAME = null;
    String PUSH_TEXT = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        Bundle extras = intent.getExtras();
        try {
            if (extras != null) {
                // As in MyJobIntentService: "name=text" gives the game name and a fixed push text.
                String[] str = ((String) extras.get("gamename")).split("=");
                GAME_NAME = str[0];
                if (str.length > 1) PUSH_TEXT = str[1];
                // "classname" must name a class that can be loaded; otherwise the exception is
                // caught and the service stops without a notification.
                CLASS_NAME = Class.forName((String) extras.get("classname"));
            }
            // A notification is sent only with a game name, a target class, and push allowed in
            // that game's saves.
            if (GAME_NAME != null && CLASS_NAME != null && new SavesHandler(this, GAME_NAME).canPushNotif()) {
                if (PUSH_TEXT == null) {
                    // Stops itself once the rank lookup has been answered.
                    checkWorldPosition();
                    return;
                }
                // A fixed text needs no rank, so no lookup is made.
                processNotification(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path reaches this except the rank lookup, which stops the service once it has
        // answered.
        stopSelf();
    }

    /**
     * Asks for the world rank of the best score when online; offline, uses the rank this process
     * already knows for it, if any.
     */
    private void checkWorldPosition() {
        // The score is read here, before the work moves to other threads.
        int savedScore = new SavesHandler(this, GAME_NAME).getSavedScore();
        new CheckInternetConnectionWithoutAsyncTask(this, AppExecutors.getInstance()).checkInternetConnection(isInternetAvailable -> {
            if (isInternetAvailable) {
                // PositionRetrieveThread answers through this handler, so the notification is
                // built on the main thread.
                Handler handler = new Handler(Looper.getMainLooper(), msg -> {
                    // The 0-based position becomes a rank; no answer gives -1.
                    processNotification(msg.obj != null ? (Integer) msg.obj + 1 : -1);
                    stopSelf();
                    return true;
                });
                // The position is looked up for the "classic" score list.
                new PositionRetrieveThread(handler, new ScoreService(savedScore, GAME_NAME, "classic")).start();
            } else {
                // The offline rank goes through the same texts; a value of 0 or below gives the
                // plain text.
                processNotification(GlobalPositionServiceOptimal.getWorldPosition(savedScore));
                stopSelf();
            }
        });
    }

    /**
     * Same texts as MyJobIntentService.processNotification: the fixed push text, the record text
     * when a rank was found and one was saved before (with " (-n)" when it dropped), the plain
     * text otherwise. A found rank is saved.
     */
    private void processNotification(int foundPosition) {
        SavesHandler mSavesHandler = new SavesHandler(this, GAME_NAME);
        int savedPositionReport = mSavesHandler.getSavedPosition();
        if (PUSH_TEXT != null) {
            sendNotification(PUSH_TEXT, false);
        } else if (foundPosition > 0) {
            // A larger number means a worse place. For example, saved 5 and found 8 gives " (-3)";
            // an equal or better rank gives no postfix.
            String postfix = foundPosition > savedPositionReport ? " (-" + (foundPosition - savedPositionReport) + ")" : "";
            // Saved before the text is chosen, so the next reminder compares against this rank.
            mSavesHandler.setSavedPosition(foundPosition);
            // With no earlier rank (0 or below), the first found rank still sends the plain text.
            if (savedPositionReport > 0) {
                sendNotification(String.format(getResources().getString(R.string.push_record_text), foundPosition + postfix), true);
            } else {
                sendNotification(getResources().getString(R.string.push_text), false);
            }
        } else sendNotification(getResources().getString(R.string.push_text), false);
    }

    private void sendNotification(String messageBody, boolean record) {
        // The extra tells the opened activity which kind of reminder was tapped.
        Intent intent = new Intent(getApplicationContext(), CLASS_NAME);
        intent.putExtra(record ? NotificationWorker.pushRecord : NotificationWorker.pushSimple, true);
        // NEW_TASK is needed to start an activity from a service. CLEAR_TOP with SINGLE_TOP reuses
        // a running instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A request code that changes on each call keeps separate PendingIntents apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Below API 26 there is no channel: sound and lights are set on the notification itself.
        Notification notif = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.push_icon).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // One notification per game: a new reminder replaces the previous one.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(GAME_NAME.hashCode(), notif);
    }
}
