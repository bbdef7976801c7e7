/*
 * A WorkManager worker that shows the reminder or rank notification for a game. Its input data
 * names the game, the activity class to open and an optional push text. If SavesHandler allows a
 * push, a given push text is shown directly. Otherwise checkWorldPosition fetches the world rank
 * through PositionRetrieveThread, processNotification turns it into a message, and doWork waits on
 * the latch for that answer. The constants are the input keys and the boolean extras that the
 * opened activity reads. When doWork returns normally it reports success, so WorkManager does not
 * retry.
 */
package com.obbevel.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.util.AppExecutors;
import com.obbevel.common.util.CheckInternetConnectionWithoutAsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NotificationWorker extends Worker {

    /**
     * The gamename and classname keys match the extra names used on the alarm path.
     */
    public static final String gameParam = "gamename";
    public static final String classParam = "classname";
    public static final String pushParam = "pushtext";
    /**
     * Names of the boolean extras put on the intent of the tapped notification.
     */
    public static final String pushRecord = "PushRecord";
    public static final String pushSimple = "PushSimple";
    public static final String pushReward = "PushReward";

    String game_name = null;
    Class class_name = null;
    String push_text = null;
    int requestID = 0;
    /**
     * Static rank from the last lookup, one-based after the handler adds one, and -1 when unknown.
     */
    private static int foundPosition = -1;
    /**
     * Released once by whichever branch of checkWorldPosition finishes.
     */
    CountDownLatch notified;


    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @NonNull
    @Override
    public Result doWork() {
        game_name = getInputData().getString(gameParam);
        push_text = getInputData().getString(pushParam);

        try {
            // An unknown class name throws ClassNotFoundException, which skips the notification
            // and still returns success.
            class_name = Class.forName(getInputData().getString(classParam));
            SavesHandler mSavesHandler = new SavesHandler(getApplicationContext(), game_name);
            if (game_name!=null && game_name!=null && mSavesHandler.canPushNotif()){
                if (push_text == null) {
                    notified = new CountDownLatch(1);
                    checkWorldPosition();
                    // The rank lookup answers on the main thread; the work ends once it notified.
                    notified.await(1, TimeUnit.MINUTES);
                } else processNotification();
            }
        } catch (ClassNotFoundException | InterruptedException e) { }

        return Result.success();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void sendNotification(String messageBody, boolean record) {
        Context context = getApplicationContext();
        // The time cut to an int gives a request code that usually differs per call, so an earlier
        // notification keeps its own tap target.
        requestID = (int)System.currentTimeMillis();

        Intent intent = new Intent(context, class_name);
        if (record) {
            intent.putExtra(pushRecord, true);
        } else {
            intent.putExtra(pushSimple, true);
        }
        // addParentStack adds the activity's declared parent activities, so Back from the opened
        // screen goes to its parent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(class_name);
        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else{
            pendingIntent = stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = createNotificationChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.push_icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentText(messageBody)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Without the notification permission, required from API 33, the method returns without
        // posting, after the channel has already been created.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) { return; }
        // The hash of the game name is the id, so each game shows at most one of these
        // notifications at a time, the newest replacing the older one.
        notificationManager.notify(game_name.hashCode(), builder.build());
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public String createNotificationChannel(Context context) {
        // Example: game "chess" uses channel "chess_notification", shown under the name "chess".
        // This channel is separate from the one MyJobIntentService creates.
        String channel_id = game_name + "_notification";
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence channelName = game_name;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channel_id, channelName, importance);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        return channel_id;
    }

    public void checkWorldPosition(){
        SavesHandler mSavesHandler = new SavesHandler(getApplicationContext(), game_name);
        ScoreService score = new ScoreService(mSavesHandler.getSavedScore(), game_name, "classic");

        CheckInternetConnectionWithoutAsyncTask check = new CheckInternetConnectionWithoutAsyncTask(getApplicationContext(), AppExecutors.getInstance());
        check.checkInternetConnection(isInternetAvailable -> {

            if (isInternetAvailable) {
                // The Handler binds to the Looper of the creating thread. PositionRetrieveThread
                // reports the rank in msg.obj, and this callback builds the notification and
                // releases doWork.
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if ((msg.obj != null)) {
                            String str = "" + msg.obj;
                            try {
                                // Example: obj "4" becomes rank 5. A null or non-numeric obj gives
                                // -1, which leads to the plain reminder.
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
        SavesHandler mSavesHandler = new SavesHandler(getApplicationContext(), game_name);
        int savedPositionReport = mSavesHandler.getSavedPosition();
        if (push_text != null){
            sendNotification(push_text, false);
        } else {
            if (foundPosition > 0) {
                // Example: saved rank 10 and new rank 12 give " (-2)" and the record text with "12
                // (-2)". New rank 8 gives no postfix. With no saved rank, the plain text goes out,
                // but the new rank is still stored for next time.
                String postfix = foundPosition > savedPositionReport ? " (-" + (foundPosition - savedPositionReport) + ")" : "";
                mSavesHandler.setSavedPosition(foundPosition);
                if (savedPositionReport > 0 && foundPosition > 0) {
                    sendNotification(String.format(getApplicationContext().getResources().getString(R.string.push_record_text), foundPosition + postfix), true);
                } else {
                    sendNotification(getApplicationContext().getResources().getString(R.string.push_text), false);
                }
            } else sendNotification(getApplicationContext().getResources().getString(R.string.push_text), false);
        }
    }
}
