/*
 * Strips elapsed one-shot task reminders from the plugin's scheduled cache on boot, quick-boot
 * power-on or package replacement, then asks the plugin to reschedule. pruneElapsedTaskReminders
 * reads the cache JSON and decodes each object entry. It drops entries whose payload is a task
 * reminder due at or before now and that have no repeat fields, cancels any existing alarms for
 * the dropped ids, and commits the filtered array. onReceive skips rescheduling when pruning
 * reports FAILED, but still reschedules on PARSE_FAILED with the cache left unchanged.
 * decodeForInspection is also used by the focus completion helper.
 */
package com.talralin.flutterlocalnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.NumberLimits;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.reflect.TypeToken;
import com.talralin.flutterlocalnotifications.models.NotificationDetails;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.PruneResult;

/**
 * Removes elapsed one-shot task reminders from the plugin cache after boot or app update,
 * then lets the plugin restore its alarms.
 */
public final class MattersReminderBootReceiver extends BroadcastReceiver {
  private static final String TAG = "MattersReminderBoot";
  /**
   * The file name and key share one value, matching the plugin cache location the focus helper
   * reads.
   */
  private static final String CACHE_FILE = "scheduled_notifications";
  private static final String CACHE_KEY = "scheduled_notifications";

  @Override public void onReceive(Context context, Intent intent) {
    // A null intent is treated as having no action, so it returns early.
    String action = intent == null ? null : intent.getAction();
    if (!isRestoreAction(action)) return;
    PruneResult pruneResult = pruneElapsedTaskReminders(context, System.currentTimeMillis());
    // FAILED returns before rescheduleNotifications, so no alarms are restored on this broadcast;
    // NO_MATCH and PRUNED fall through to rescheduling.
    if (pruneResult == PruneResult.FAILED) {
      Log.e(TAG, "Reminder cache update failed; deferred alarm restore");
      return;
    }
    if (pruneResult == PruneResult.PARSE_FAILED) {
      Log.e(TAG, "Could not parse reminder cache; delegating unchanged cache");
    }
    FlutterLocalNotificationsPlugin.rescheduleNotifications(context);
  }

  public static boolean isRestoreAction(String action) {
    // The two quick-boot actions are compared as plain strings alongside the framework constants.
    return Intent.ACTION_BOOT_COMPLETED.equals(action)
      || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
      || "android.intent.action.QUICKBOOT_POWERON".equals(action)
      || "com.htc.intent.action.QUICKBOOT_POWERON".equals(action);
  }

  /** Decodes one plugin cache entry into NotificationDetails. */
  public static NotificationDetails decodeForInspection(JsonElement requestValue, Gson gson) {
    // Decodes from a deep copy, so the caller's element stays out of the reader's reach; unmatched
    // elements are written back as they were.
    return gson.fromJson(
      new JsonTreeReader(requestValue.deepCopy()),
      TypeToken.get(NotificationDetails.class)
    );
  }

  /** Whether the payload is a one-shot task reminder whose time has passed. */
  public static boolean isExpiredTaskReminder(String payload, boolean hasSchedule, long nowUtcMs) {
    // Recurring entries, null payloads and payloads over 8192 characters never count as expired.
    if (hasSchedule || payload == null || payload.length() > 8_192) return false;
    try {
      JsonElement payloadValue = JsonParser.parseString(payload);
      if (!(payloadValue instanceof JsonObject)) return false;
      JsonObject event = payloadValue.getAsJsonObject();
      // Requires the reminder kind, a non-empty string taskId and a numeric atUtcMs:
      // {"kind":"matters-task-reminder-v1","taskId":"t","atUtcMs":1000} passes, but
      // "atUtcMs":"1000" fails isNumber.
      if (!event.has("kind")
        || !(event.get("kind") instanceof JsonPrimitive)
        || !event.getAsJsonPrimitive("kind").isString()
        || !"matters-task-reminder-v1".equals(event.get("kind").getAsString())
        || !event.has("taskId")
        || !(event.get("taskId") instanceof JsonPrimitive)
        || !event.getAsJsonPrimitive("taskId").isString()
        || event.get("taskId").getAsString().isEmpty()
        || !event.has("atUtcMs")
        || !(event.get("atUtcMs") instanceof JsonPrimitive)
        || !event.getAsJsonPrimitive("atUtcMs").isNumber()) {
        return false;
      }
      JsonPrimitive atUtcMs = event.getAsJsonPrimitive("atUtcMs");
      // Exact conversion: fractional or out-of-range values fail instead of being rounded.
      Number numberValue = atUtcMs.getAsNumber();
      // When the number is not already a BigDecimal, its text is parsed into one so that no digits
      // are lost; a parse exception is caught by the outer handler.
      BigDecimal exactUtcMs = numberValue instanceof BigDecimal
        ? (BigDecimal) numberValue
        : NumberLimits.parseBigDecimal(atUtcMs.getAsString());
      long utcMs;
      try {
        // longValueExact throws for a nonzero fraction or a value outside the long range: 1000.5
        // is rejected, while 1.5E3 gives 1500.
        utcMs = exactUtcMs.longValueExact();
      } catch (ArithmeticException ignored) {
        return false;
      }
      // Zero or negative times never expire, and a time equal to now counts as elapsed: with now
      // 5000, 5000 is expired and 5001 is not.
      return utcMs > 0 && utcMs <= nowUtcMs;
    } catch (RuntimeException ignored) {
      return false;
    }
  }

  /** Removes expired one-shot reminder entries and their active alarms from the plugin cache. */
  public static PruneResult pruneElapsedTaskReminders(Context context, long nowUtcMs) {
    SharedPreferences prefs;
    String cacheJson;
    try {
      // Any failure to open or read preferences yields FAILED, which stops the restore.
      prefs = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
      cacheJson = prefs.getString(CACHE_KEY, null);
    } catch (RuntimeException e) {
      Log.e(TAG, "Could not read plugin notification cache", e);
      return PruneResult.FAILED;
    }
    // With no cache there is nothing to prune or write.
    if (cacheJson == null) return PruneResult.NO_MATCH;

    // filtered keeps every surviving entry in its original order; expiredIds collects the dropped
    // ids for alarm cancellation.
    JsonArray filtered = new JsonArray();
    ArrayList<Integer> expiredIds = new ArrayList<>();
    try {
      JsonElement cacheValue = JsonParser.parseString(cacheJson);
      // A cache that is not an array is left untouched and reported as PARSE_FAILED.
      if (!(cacheValue instanceof JsonArray)) return PruneResult.PARSE_FAILED;
      JsonArray cache = cacheValue.getAsJsonArray();
      Gson gson = FlutterLocalNotificationsPlugin.buildGson();
      for (JsonElement item : cache) {
        if (!(item instanceof JsonObject)) {
          // Non-object entries are carried over unchanged.
          filtered.add(item);
          continue;
        }
        NotificationDetails details = decodeForInspection(item, gson);
        if (details == null || details.id == null) {
          // Keep entries without a decodable id unchanged.
          filtered.add(item);
          continue;
        }
        // Any repeat field marks the entry as recurring, which isExpiredTaskReminder never treats
        // as expired.
        boolean hasSchedule = details.repeatInterval != null
          || details.repeatIntervalMilliseconds != null
          || details.repeatTime != null
          || details.scheduledNotificationRepeatFrequency != null
          || details.matchDateTimeComponents != null;
        if (isExpiredTaskReminder(details.payload, hasSchedule, nowUtcMs)) {
          // The expired entry is left out of filtered; its id is kept for cancelling the alarm.
          expiredIds.add(details.id);
          continue;
        }
        filtered.add(item);
      }
    } catch (RuntimeException e) {
      Log.e(TAG, "Could not decode plugin notification cache", e);
      // Any decode exception abandons the whole pass, so nothing is cancelled or written.
      return PruneResult.PARSE_FAILED;
    }
    // Nothing expired means no write, which leaves the stored string byte for byte as it was.
    if (expiredIds.isEmpty()) return PruneResult.NO_MATCH;

    try {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // Without an alarm manager the pass stops before any alarm or cache change.
      if (alarmManager == null) return PruneResult.FAILED;
      for (Integer id : expiredIds) {
        // The intent matches the receiver component used for scheduled alarms; with request code
        // id and FLAG_NO_CREATE, the lookup returns null when no such alarm intent exists.
        Intent alarmIntent = new Intent(context, ScheduledNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
          context,
          id,
          alarmIntent,
          PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE
        );
        if (pendingIntent != null) alarmManager.cancel(pendingIntent);
      }
      // commit writes synchronously and reports success; if it fails, the alarms above are already
      // cancelled while the stored cache still holds the entries.
      if (!prefs.edit().putString(CACHE_KEY, filtered.toString()).commit()) {
        Log.e(TAG, "Could not persist filtered reminder cache");
        return PruneResult.FAILED;
      }
    } catch (RuntimeException e) {
      Log.e(TAG, "Could not cancel or persist expired reminder cache", e);
      return PruneResult.FAILED;
    }
    Log.i(TAG, "Filtered " + expiredIds.size() + " elapsed one-shot reminder(s)");
    // PRUNED is reached only after the alarms are cancelled and the filtered cache is committed.
    return PruneResult.PRUNED;
  }
}
