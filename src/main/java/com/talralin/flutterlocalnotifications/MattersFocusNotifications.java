/*
 * Shows a cached one-shot focus completion notification for a given session and id right away,
 * then retires its scheduled alarm. completeScheduledFocus reads the plugin's JSON cache from
 * shared preferences and passes it to findFocusRequest. That method scans the array for entries
 * whose string payload parses as a focus completion event for the session, decodes them with the
 * boot receiver's decoder, and accepts only an entry with the same id and no repeat fields. On a
 * match, the notification is shown with its alert-once flag set, any existing broadcast alarm for
 * the id is cancelled, and the entry is dropped from the cache.
 */
package com.talralin.flutterlocalnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.talralin.flutterlocalnotifications.models.NotificationDetails;

/**
 * Shows scheduled focus completion notifications natively and clears their pending alarms.
 */
public final class MattersFocusNotifications {
  /**
   * Used as both the preferences file name and the key inside it that holds the cache JSON.
   */
  private static final String CACHE = "scheduled_notifications";

  private MattersFocusNotifications() {}

  public static void completeScheduledFocus(Context context, String sessionId, int id) {
    NotificationDetails details = findFocusRequest(
      context.getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        .getString(CACHE, null),
      sessionId,
      id
    );
    // A missing cache or an unmatched request ends here with nothing shown, cancelled or removed.
    if (details == null) return;
    details.onlyAlertOnce = true;
    FlutterLocalNotificationsPlugin.showNotification(context, details);
    // FLAG_NO_CREATE makes this a lookup that returns null instead of creating an intent; it
    // matches the alarm that was registered with request code id and the same receiver component.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
      context,
      id,
      new Intent(context, ScheduledNotificationReceiver.class),
      PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE
    );
    if (pendingIntent != null) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      if (alarmManager != null) alarmManager.cancel(pendingIntent);
      // Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups for this id return
      // null.
      pendingIntent.cancel();
    }
    FlutterLocalNotificationsPlugin.removeNotificationFromCache(context, id);
    Log.i("MattersFocus", "Completed scheduled focus notification id=" + id);
  }

  /** Returns the cached one-shot focus completion request with this id and session, or null. */
  public static NotificationDetails findFocusRequest(String cacheJson, String sessionId, int id) {
    if (cacheJson == null) return null;
    // Malformed cache JSON is not caught here, so the parse exception reaches the caller.
    JsonElement cacheValue = JsonParser.parseString(cacheJson);
    if (!(cacheValue instanceof JsonArray)) return null;
    JsonArray cache = cacheValue.getAsJsonArray();
    for (JsonElement item : cache) {
      if (!(item instanceof JsonObject)) continue;
      JsonObject requestObject = item.getAsJsonObject();
      if (!requestObject.has("payload")) continue;
      JsonElement payload = requestObject.get("payload");
      // The payload must be a JSON string; objects, numbers and JSON null skip the entry.
      if (!(payload instanceof JsonPrimitive) || !requestObject.getAsJsonPrimitive("payload").isString()) {
        continue;
      }
      // The cheap payload check runs first, so only focus events for this session get fully
      // decoded.
      if (!isFocusPayload(requestObject.get("payload").getAsString(), sessionId)) continue;
      NotificationDetails decoded = MattersReminderBootReceiver.decodeForInspection(
        item,
        FlutterLocalNotificationsPlugin.buildGson()
      );
      // Integer.equals returns false for a null decoded id, and any non-null repeat field marks a
      // recurring entry, which is skipped; the first matching entry wins.
      if (decoded != null && Integer.valueOf(id).equals(decoded.id)
        && decoded.repeatInterval == null
        && decoded.repeatIntervalMilliseconds == null
        && decoded.repeatTime == null
        && decoded.scheduledNotificationRepeatFrequency == null
        && decoded.matchDateTimeComponents == null) {
        return decoded;
      }
    }
    return null;
  }

  private static boolean isFocusPayload(String payload, String expectedSessionId) {
    // Payloads longer than 8192 characters are rejected before parsing.
    if (payload == null || payload.length() > 8_192) return false;
    try {
      JsonElement payloadValue = JsonParser.parseString(payload);
      if (!(payloadValue instanceof JsonObject)) return false;
      JsonObject event = payloadValue.getAsJsonObject();
      // Each field must be a JSON string: {"kind":"matters-focus-completion-v1","sessionId":"s1"}
      // matches session "s1", while a numeric sessionId 1 fails the isString check; a null
      // expected session throws on equals and becomes false.
      return event.has("kind")
        && event.get("kind") instanceof JsonPrimitive
        && event.getAsJsonPrimitive("kind").isString()
        && "matters-focus-completion-v1".equals(event.get("kind").getAsString())
        && event.has("sessionId")
        && event.get("sessionId") instanceof JsonPrimitive
        && event.getAsJsonPrimitive("sessionId").isString()
        && expectedSessionId.equals(event.get("sessionId").getAsString());
    } catch (RuntimeException ignored) {
      return false;
    }
  }
}
