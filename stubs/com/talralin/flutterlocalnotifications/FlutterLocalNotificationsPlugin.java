package com.talralin.flutterlocalnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talralin.flutterlocalnotifications.models.NotificationDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the local notifications plugin, which can't be had here. Its cache is the JSON array
 * of notification requests kept in prefs "scheduled_notifications" under the same key; it posts
 * notifications and sets an alarm for each cached request with a time.
 */
public final class FlutterLocalNotificationsPlugin {
    private static final String CACHE = "scheduled_notifications";

    public static Gson buildGson() {
        return new Gson();
    }

    /** Posts the request's notification, creating its channel when missing. */
    public static void showNotification(Context context, NotificationDetails details) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(details.channelId) == null) {
                // The channel's name is just its id and its importance is fixed at default, while
                // the plugin takes both from the request.
                manager.createNotificationChannel(new NotificationChannel(details.channelId, details.channelId, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, details.channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // The small icon is always the platform reminder icon and only title, body and alert-once
        // are applied, unlike the plugin, which takes the icon and other options from the request.
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(details.title)
            .setContentText(details.body)
            .setOnlyAlertOnce(Boolean.TRUE.equals(details.onlyAlertOnce));
        manager.notify(details.id, builder.build());
    }

    /** Drops every cached request with this id; a cache that doesn't parse is left as it is. */
    public static void removeNotificationFromCache(Context context, int id) {
        JsonArray cache = loadCache(context);
        if (cache == null) return;
        JsonArray kept = new JsonArray();
        for (JsonElement entry : cache) {
            NotificationDetails details = decode(entry);
            if (details == null || details.id == null || details.id != id) kept.add(entry);
        }
        prefs(context).edit().putString(CACHE, kept.toString()).commit();
    }

    /** Sets the alarm of every cached request with a time. */
    public static void rescheduleNotifications(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (NotificationDetails details : cachedDetails(context)) {
            if (details.id == null || details.millisecondsSinceEpoch == null) continue;
            Intent intent = new Intent(context, ScheduledNotificationReceiver.class).putExtra("id", details.id);
            // Each alarm here is a one-time inexact set and the repeat fields are ignored, unlike
            // the plugin, which also schedules repeating requests.
            alarmManager.set(AlarmManager.RTC_WAKEUP, details.millisecondsSinceEpoch, PendingIntent.getBroadcast(
                context, details.id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /** The cached requests that are JSON objects, in order; none when the cache doesn't parse. */
    static List<NotificationDetails> cachedDetails(Context context) {
        List<NotificationDetails> result = new ArrayList<>();
        JsonArray cache = loadCache(context);
        if (cache == null) return result;
        for (JsonElement entry : cache) {
            NotificationDetails details = decode(entry);
            if (details != null) result.add(details);
        }
        return result;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    private static JsonArray loadCache(Context context) {
        try {
            JsonElement cache = JsonParser.parseString(prefs(context).getString(CACHE, "[]"));
            return cache.isJsonArray() ? cache.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static NotificationDetails decode(JsonElement entry) {
        try {
            return entry.isJsonObject() ? buildGson().fromJson(entry, NotificationDetails.class) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
