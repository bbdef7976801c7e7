/*
 * Static wrappers forward runtime permission requests and checks to a CircleBox instance and build
 * a NotificationChannel; the NewApi lint suppression leaves any API-level guard to the callers.
 */
package com.obbevel.circle.box;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;

@SuppressLint("NewApi")
public final class CircleBoxApiHelper {
	
    public static void touch() {}
	
	public static void requestPermissions(CircleBox circleBox, String[] permissions,
			int requestCode) {
		circleBox.requestPermissions(permissions, requestCode);
	}
	
	public static int checkPermission(CircleBox circleBox, String permission) {
        return circleBox.checkSelfPermission(permission);
    }
	
	public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
		return new NotificationChannel(id, name, importance);
	}
	
}
