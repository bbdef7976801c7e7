/*
 * Schedules and receives the daily alarm used from API 26 on. setAlarm stores the game and class
 * names from the given intent in static fields, cancels the earlier alarm, and arms an exact
 * wake-up alarm either now or a day later. getPendingIntent builds the broadcast back to this
 * receiver with those names as extras. When the alarm fires, onReceive refreshes the names and
 * hands the intent to MyJobIntentService, whose work calls setAlarm again, so each firing arms the
 * next.
 */
package com.obbevel.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class AlarmReceiverO extends BroadcastReceiver {

    public static final String CUSTOM_INTENT = "com.test.intent.action.ALARM";

    /**
     * Shared by onReceive, setAlarm and getPendingIntent. When an intent has no extras, the names
     * from an earlier call stay and are reused.
     */
    private static String GAME_NAME;
    private static String CLASS_NAME;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            GAME_NAME = (String) extras.get("gamename");
            CLASS_NAME = (String) extras.get("classname");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && GAME_NAME != null && CLASS_NAME != null){
            MyJobIntentService.enqueueWork(context, intent);
        }
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(getPendingIntent(context));
    }

    public static void setAlarm(boolean force, Intent intent, Context context) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            GAME_NAME = (String) extras.get("gamename");
            CLASS_NAME = (String) extras.get("classname");
        }

        if (GAME_NAME != null && CLASS_NAME != null) {
            // Cancelling through the same PendingIntent identity clears any earlier alarm before
            // the new one is set.
            cancelAlarm(context);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = getPendingIntent(context);
            long millis = System.currentTimeMillis();

            // Example: without force, a call at 09:00 sets the alarm for 09:00 the next day, that
            // is now plus 86,400,000 ms. With force it fires at once.
            if (!force) {
                millis += AlarmManager.INTERVAL_DAY;
            }
            // Below API 23 setExact is used, since idle-mode alarms start at API 23.
            if (Build.VERSION.SDK_INT < 23) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 23) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
            }
        }
    }

    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiverO.class);
        intent.setAction(CUSTOM_INTENT);

        Bundle bundle = new Bundle();
        bundle.putString("gamename", GAME_NAME);
        bundle.putString("classname", CLASS_NAME);
        intent.putExtras(bundle);

        // Request code 0 plus FLAG_UPDATE_CURRENT means every call returns the same PendingIntent
        // with its extras replaced by the current names. From API 31 on, a mutability flag is required.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
        return pendingIntent;
    }
}
