package com.talralin.flutterlocalnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talralin.flutterlocalnotifications.models.NotificationDetails;

/**
 * Stand-in for the notification plugin's alarm receiver: when a request's alarm fires, it shows
 * the cached request with that id.
 */
public final class ScheduledNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
        // Unlike the plugin's receiver, a shown request stays cached here and no next repeat is
        // scheduled.
        for (NotificationDetails details : FlutterLocalNotificationsPlugin.cachedDetails(context)) {
            if (details.id != null && details.id == id) {
                FlutterLocalNotificationsPlugin.showNotification(context, details);
            }
        }
    }
}
