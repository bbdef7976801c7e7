/*
 * Forwards an alarm broadcast to NotificationService on devices below API 26, when the intent
 * carries both a game name and a class name. From API 23 it then asks RecordPush to arm the next
 * alarm a day later, because the exact idle-mode alarm fires only once.
 */
package com.obbevel.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, NotificationService.class);
        Bundle extras = intent.getExtras();
        String GAME_NAME = null, CLASS_NAME = null;
        if (extras == null) {
            GAME_NAME = null;
            CLASS_NAME = null;
        } else {
            GAME_NAME = (String) extras.get("gamename");
            CLASS_NAME = (String) extras.get("classname");
        }

        // From API 26 on this receiver does nothing, because AlarmReceiverO and its job handle
        // that range.
        if (GAME_NAME!=null && CLASS_NAME!=null && Build.VERSION.SDK_INT < 26){
            Bundle bundle = new Bundle();
            bundle.putString("gamename", GAME_NAME);
            bundle.putString("classname", CLASS_NAME);
            myIntent.putExtras(bundle);

            // If startService throws, the exception is swallowed and the repeat call is skipped
            // too, so no next alarm is armed.
            try {
                context.startService(myIntent);
                if (Build.VERSION.SDK_INT >= 23){
                    RecordPush.repeat(GAME_NAME, CLASS_NAME, context);
                }
            } catch (Exception e){ }
        }
    }
}
