/*
 * Runs the queued work for a fired AlarmReceiverO alarm on API 26 and later. It decodes the game
 * name, an optional push text and the activity class to open from the intent extras, then posts a
 * notification if SavesHandler allows a push for that game. Without a push text, it first asks
 * PositionRetrieveThread for the world rank. That answer arrives on a Handler, which builds the
 * message and counts down the latch that onHandleWork waits on. The instance fields carry the
 * decoded values between these steps, and every run ends by arming the next daily alarm.
 */
package com.obbevel.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.util.AppExecutors;
import com.obbevel.common.util.CheckInternetConnectionWithoutAsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MyJobIntentService extends JobIntentService {

    String GAME_NAME = null;
    Class CLASS_NAME = null;
    String PUSH_TEXT = null;
    private static final int JOB_ID = 1000;
    /**
     * Rank from the last lookup, one-based after the handler adds one, and -1 when unknown. It is
     * static, so it outlives the service instance.
     */
    private static int foundPosition = -1;
    /**
     * Released once by whichever branch of checkWorldPosition finishes.
     */
    CountDownLatch notified;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, MyJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        PUSH_TEXT = null;
        try {
            if (extras != null) {
                String str = (String) extras.get("gamename");
                // The name extra may carry text after '=': "chess=Come back" gives the name
                // "chess" and the push text "Come back". "chess=" leaves the push text null,
                // because split drops trailing empty strings. A missing extra throws here and is
                // caught below.
                if (str.contains("=")){
                    String[] strArray = str.split("=");
                    GAME_NAME = strArray[0];
                    if (strArray.length>1){
                        PUSH_TEXT = strArray[1];
                    }
                } else GAME_NAME = str;
                // Resolves the activity opened on tap. An unknown name throws and is caught, so no
                // notification is sent.
                CLASS_NAME = Class.forName((String) extras.get("classname"));
            }

            SavesHandler mSavesHandler = new SavesHandler(this, GAME_NAME);
            if (GAME_NAME!=null && CLASS_NAME!=null && mSavesHandler.canPushNotif() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if (PUSH_TEXT == null) {
                    notified = new CountDownLatch(1);
                    checkWorldPosition();
                    // The rank lookup answers on the main thread; the work ends once it notified.
                    notified.await(1, TimeUnit.MINUTES);
                } else processNotification();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after success or after any caught exception, so the chain of daily alarms goes
        // on even when nothing was shown.
        AlarmReceiverO.setAlarm(false, intent, getApplicationContext());
        stopSelf();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void sendNotification(String messageBody, boolean record) {

        // The current time cut to an int gives a request code that usually differs per call, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's tap target.
        int id = (int)System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) this.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), CLASS_NAME);
        // The channel id is the game name plus a suffix, which gives one channel per game.
        String channel_id = GAME_NAME + "_channel_01";

        if (record) {
            intent.putExtra(NotificationWorker.pushRecord, true);
        } else {
            intent.putExtra(NotificationWorker.pushSimple, true);
        }

        // With CLEAR_TOP and SINGLE_TOP, an already running instance of the activity receives the
        // intent instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification notif;

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, GAME_NAME, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if(notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }else {
                stopForeground(true);
                stopSelf();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channel_id);
            builder.setSmallIcon(R.drawable.push_icon).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(false)
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageBody))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notif = builder.build();
            // The id is the hash of the game name, so a new message replaces the previous one for
            // the same game instead of stacking.
            notificationManager.notify(GAME_NAME.hashCode(), notif);
        }
    }

    public void checkWorldPosition() {
        SavesHandler mSavesHandler = new SavesHandler(this, GAME_NAME);
        ScoreService score = new ScoreService(mSavesHandler.getSavedScore(), GAME_NAME, "classic");

        CheckInternetConnectionWithoutAsyncTask check = new CheckInternetConnectionWithoutAsyncTask(this, AppExecutors.getInstance());
        check.checkInternetConnection(isInternetAvailable -> {

            if (isInternetAvailable) {
                // A Handler built without a Looper binds to the Looper of the thread that creates
                // it. PositionRetrieveThread reports the rank through msg.obj.
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if ((msg.obj != null)) {
                            String str = "" + msg.obj;
                            try {
                                // Example: obj "4" becomes rank 5, a negative number stays as it
                                // is, and a null or non-numeric obj gives -1.
                                foundPosition = Integer.parseInt(str);
                                if (foundPosition >= 0) {
                                    foundPosition++;
                                }
                            } catch (Exception e){
                                foundPosition = -1;
                            }
                        } else {
                            foundPosition = -1;
                        }
                        processNotification();
                        notified.countDown();
                    }
                };
                new PositionRetrieveThread(mHandler, score).start();
            }else {
                // Offline, no lookup is made. The notification is built at once and the latch
                // released.
                processNotification();
                notified.countDown();
                foundPosition = -1;
            }
        });
    }

    public void processNotification(){
        SavesHandler mSavesHandler = new SavesHandler(this, GAME_NAME);
        int savedPositionReport = mSavesHandler.getSavedPosition();
        if (PUSH_TEXT != null){
            sendNotification(PUSH_TEXT, false);
        } else {
            if (foundPosition > 0) {
                // Example: saved rank 10 and new rank 12 give " (-2)" and the record text with "12
                // (-2)". New rank 8 gives no postfix. With no saved rank (0 or less), the plain
                // text goes out, though the new rank is still saved.
                String postfix = foundPosition > savedPositionReport ? " (-" + (foundPosition - savedPositionReport) + ")" : "";
                mSavesHandler.setSavedPosition(foundPosition);
                if (savedPositionReport > 0 && foundPosition > 0) {
                    sendNotification(String.format(getResources().getString(R.string.push_record_text), foundPosition + postfix), true);
                } else {
                    sendNotification(getResources().getString(R.string.push_text), false);
                }
            } else sendNotification(getResources().getString(R.string.push_text), false);
        }
    }
}
