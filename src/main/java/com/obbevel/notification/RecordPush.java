/*
 * Schedules the next daily alarm for AlarmReceiver, the path used below API 26. onStart and the
 * static repeat both build the same broadcast PendingIntent, with request code 0 and the game and
 * class names as extras. Each cancels any alarm already set with it and arms a wake-up alarm one
 * day from now. On API 23 and later that alarm is a one-shot exact alarm allowed in idle mode,
 * which is why AlarmReceiver calls repeat after each firing. Below 23, onStart uses a repeating
 * daily alarm instead.
 */
package com.obbevel.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public class RecordPush extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        Bundle extras = intent.getExtras();
        String GAME_NAME = null, CLASS_NAME = null;
        if (extras == null) {
            GAME_NAME = null;
            CLASS_NAME = null;
        } else {
            GAME_NAME = (String) extras.get("gamename");
            CLASS_NAME = (String) extras.get("classname");
        }

        if (GAME_NAME != null && CLASS_NAME != null) {
            AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent receiverIntent = new Intent(this, AlarmReceiver.class);

            Bundle bundle = new Bundle();
            bundle.putString("gamename", GAME_NAME);
            bundle.putString("classname", CLASS_NAME);
            receiverIntent.putExtras(bundle);

            // Because extras are not part of PendingIntent identity, FLAG_UPDATE_CURRENT keeps one
            // PendingIntent and replaces its names with the current ones.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mgr.cancel(pi);
            if (Build.VERSION.SDK_INT >= 23) {
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pi);
            } else{
                mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
            }
        }
        stopSelf();
    }

    public static void repeat(String GAME_NAME, String CLASS_NAME, Context mContext){
        if (GAME_NAME != null && CLASS_NAME != null) {
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
            Intent receiverIntent = new Intent(mContext, AlarmReceiver.class);

            Bundle bundle = new Bundle();
            bundle.putString("gamename", GAME_NAME);
            bundle.putString("classname", CLASS_NAME);
            receiverIntent.putExtras(bundle);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mgr.cancel(pi);
            // There is no version check here, because AlarmReceiver calls repeat only on API 23
            // and later, where this method exists.
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pi);
        }
    }
}
