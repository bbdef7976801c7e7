/*
 * Runs as a background work job that posts one reward notification for a game and records that a
 * reward is waiting. doWork reads the game name and a target activity class name from the input
 * data, and falls back to CircleBox when the class cannot be loaded. It wraps that activity and
 * its parent stack in a PendingIntent. createNotificationChannel builds its channel id from the
 * game_name field, so doWork must set that field before calling it. After posting, the worker sets
 * the hasReward flag in the game's saves and reports success.
 */
package com.obbevel.circle.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obbevel.circle.box.CircleBox;
import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;

public class NotificationWorker extends Worker {

    /**
     * Input data key for the game name, which becomes the notification id, the channel id and the
     * saves name.
     */
    public static final String gameParam = "gamename";
    /**
     * Input data key for the fully qualified name of the activity that the notification opens.
     */
    public static final String classParam = "classname";
    public static final String pushReward = "PushReward";
    String game_name = null;
    Class class_name = null;
    int requestID = 0;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public Result doWork() {

        final Context context = getApplicationContext();
        game_name = getInputData().getString(gameParam);

        try {
            // A class name that cannot be loaded falls back to CircleBox.
            class_name = Class.forName(getInputData().getString(classParam));
        } catch (ClassNotFoundException e) {
            class_name = CircleBox.class;
        }

        // Current time truncated to int; it is the PendingIntent request code.
        requestID = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, class_name);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the activity's declared parent activities, so Back from the opened screen moves up
        // the parent chain.
        stackBuilder.addParentStack(class_name);
        stackBuilder.addNextIntent(intent);
        PendingIntent contentIntent;

        // Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing matching PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The game's one channel id, created on Android O and later; older versions ignore it.
        String channelId = createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(com.obbevel.circle.box.R.drawable.push_icon)
                .setContentTitle(context.getResources().getString(com.obbevel.common.R.string.pushtitle))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(com.obbevel.common.R.string.pushtext)))
                .setContentText(context.getResources().getString(com.obbevel.common.R.string.pushtext))
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The id is the hash of the game name, so a new reward notification for the same game
        // replaces the previous one rather than stacking.
        notificationManager.notify(game_name.hashCode(), builder.build());

        SavesHandler savesHandler = new SavesHandler(context, game_name);
        // The flag is stored under the game name, so it belongs to that game only.
        savesHandler.setBooleanParam("hasReward", true);

        return Result.success();
    }


    public String createNotificationChannel(Context context) {

        // The channel id comes from the game name, so a game named circle gives
        // circle_notification. The user sees the game name itself as the channel name.
        String channelId = game_name + "_notification";

        // Channels exist only from Android O on. Earlier versions skip creation, and the builder
        // ignores the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, game_name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel id that already exists does not reset settings the user has
            // changed, so this can run on every call.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return channelId;
    }

}
