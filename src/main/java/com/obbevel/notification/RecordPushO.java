/*
 * Started service that arms the daily alarm for AlarmReceiverO. Given game and class name extras,
 * it cancels any alarm held by the same broadcast PendingIntent, sets a wake-up alarm one day
 * ahead and then stops itself. On API 23 and later the alarm is one-shot, exact and allowed in
 * idle mode. Below 23 it repeats every day.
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

public class RecordPushO extends Service {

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

        if (GAME_NAME!=null && CLASS_NAME!=null) {
            AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
            Intent receiverIntent = new Intent(this, AlarmReceiverO.class);

            Bundle bundle = new Bundle();
            bundle.putString("gamename", GAME_NAME);
            bundle.putString("classname", CLASS_NAME);
            receiverIntent.putExtras(bundle);

            PendingIntent pi = PendingIntent.getBroadcast(this, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mgr.cancel(pi);
            // Example: started at 20:00, the alarm fires at 20:00 the next day. Below API 23 it
            // then fires again every 24 hours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pi);
            } else {
                mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
            }
        }
        stopSelf();
    }
}
