package com.talralin.flutterlocalnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talralin.flutterlocalnotifications.models.NotificationDetails;

import unnamed.CommonUtils;
import unnamed.JsonList;
import unnamed.JsonMap;
import unnamed.JsonScalar;
import unnamed.JsonValue;

/**
 * Shows scheduled focus completion notifications natively and clears their pending alarms.
 */
public final class MattersFocusNotifications {
  private static final String CACHE = "scheduled_notifications";

  private MattersFocusNotifications() {}

  /**
   * Shows the cached one-shot focus notification for this session and id, then cancels its alarm
   * and drops it from the cache so it cannot be shown again. Does nothing when no entry matches.
   */
  public static void completeScheduledFocus(Context context, String sessionId, int id) {
    NotificationDetails details = findFocusRequest(
      context.getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        .getString(CACHE, null),
      sessionId,
      id
    );
    if (details == null) return;
    // A notification already showing under this id is updated without sounding or vibrating again.
    details.onlyAlertOnce = true;
    FlutterLocalNotificationsPlugin.showNotification(context, details);
    // FLAG_NO_CREATE only looks up an existing PendingIntent with this request code and receiver
    // intent. It returns null instead of creating one.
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
    JsonValue cacheValue = CommonUtils.parseJson(cacheJson);
    // A cache that is not a JSON array is treated as holding no matching entry.
    if (!(cacheValue instanceof JsonList)) return null;
    JsonList cache = cacheValue.asArray();
    for (Object element : cache.elements) {
      JsonValue item = (JsonValue) element;
      if (!(item instanceof JsonMap)) continue;
      JsonMap requestObject = item.asObject();
      if (!requestObject.members.containsKey("payload")) continue;
      JsonValue payload = requestObject.get("payload");
      // Only entries whose payload is a JSON string are considered.
      if (!(payload instanceof JsonScalar) || !(requestObject.getPrimitive("payload").value instanceof String)) {
        continue;
      }
      if (!isFocusPayload(requestObject.get("payload").asString(), sessionId)) continue;
      NotificationDetails decoded = MattersReminderBootReceiver.decodeForInspection(
        item,
        FlutterLocalNotificationsPlugin.buildGson()
      );
      // Only one-shot entries qualify: any repeat or date-component field means the entry is never
      // returned.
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
    // Payloads over 8192 characters are rejected before parsing. Parse errors, and a null expected
    // session id, fall into the catch and give false.
    if (payload == null || payload.length() > 8_192) return false;
    try {
      JsonValue payloadValue = CommonUtils.parseJson(payload);
      if (!(payloadValue instanceof JsonMap)) return false;
      JsonMap event = payloadValue.asObject();
      return event.members.containsKey("kind")
        && event.get("kind") instanceof JsonScalar
        && event.getPrimitive("kind").value instanceof String
        && "matters-focus-completion-v1".equals(event.get("kind").asString())
        && event.members.containsKey("sessionId")
        && event.get("sessionId") instanceof JsonScalar
        && event.getPrimitive("sessionId").value instanceof String
        && expectedSessionId.equals(event.get("sessionId").asString());
    } catch (RuntimeException ignored) {
      return false;
    }
  }
}
