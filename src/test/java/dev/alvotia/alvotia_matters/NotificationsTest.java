/*
 * Robolectric tests of the reminder and focus notifications kept in the plugin's
 * scheduled_notifications preference cache. cache() writes a JSON list there and sets alarms for
 * it, cached() reads the list back, and alarmIds() lists the live alarms. Each test compares the
 * cache and the alarms before and after a boot broadcast, a package update or a
 * completeScheduledFocus call. The expiry rules for a single reminder payload are tested directly
 * through isExpiredTaskReminder.
 */
package dev.alvotia.alvotia_matters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.talralin.flutterlocalnotifications.FlutterLocalNotificationsPlugin;
import com.talralin.flutterlocalnotifications.MattersFocusNotifications;
import com.talralin.flutterlocalnotifications.MattersReminderBootReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.PruneResult;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private static JSONObject entry(int id, String payload) throws Exception {
        // Every entry is scheduled at the same later instant, so only the payload's atUtcMs
        // decides expiry.
        return new JSONObject().put("id", id).put("channelId", "reminders").put("title", "t" + id)
            .put("payload", payload).put("millisecondsSinceEpoch", 4_000_000_000_000L);
    }

    private static String reminder(String atUtcMs) {
        // atUtcMs is inserted as raw text, so a test can place any JSON number form there.
        return "{\"kind\":\"matters-task-reminder-v1\",\"taskId\":\"task\",\"atUtcMs\":" + atUtcMs + "}";
    }

    /** Stores the plugin cache and sets its alarms, as the plugin does when it schedules. */
    private void cache(Object entries) {
        // commit() writes synchronously, so rescheduleNotifications reads the new list.
        app.getSharedPreferences("scheduled_notifications", 0).edit().putString("scheduled_notifications", entries.toString()).commit();
        FlutterLocalNotificationsPlugin.rescheduleNotifications(app);
    }

    private String cached() {
        return app.getSharedPreferences("scheduled_notifications", 0).getString("scheduled_notifications", null);
    }

    private List<Integer> alarmIds() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm is identified by its PendingIntent's request code, which here equals the
            // notification id.
            ids.add(shadowOf(alarm.operation).getRequestCode());
        }
        return ids;
    }

    @Test
    public void bootPrunesElapsedOneShotRemindersAndRestoresTheRest() throws Exception {
        // Entry 1 is an elapsed one-shot, 42 is not an object, entry 2 lies in the future, and
        // entry 3 has elapsed but repeats daily.
        JSONArray entries = new JSONArray().put(entry(1, reminder("1000"))).put(42)
            .put(entry(2, reminder("4000000000000"))).put(entry(3, reminder("1000")).put("repeatInterval", "daily"));
        cache(entries);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the work queued by the boot broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        entries.remove(0);
        // Only entry 1 is pruned; the non-object 42 and the repeating entry 3 stay, in their
        // order.
        assertEquals(entries.toString(), new JSONArray(cached()).toString());
        // Alarms remain for 2 and 3 only.
        assertEquals(List.of(2, 3), alarmIds());

        cache("not json");
        // A package update over an unparsable cache leaves its text untouched.
        new MattersReminderBootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals("not json", cached());
        // A prune over that same text reports PARSE_FAILED.
        assertEquals(PruneResult.PARSE_FAILED, MattersReminderBootReceiver.pruneElapsedTaskReminders(app, 500));
    }

    @Test
    public void aReminderExpiresOnlyAtAnExactTimeNotAfterNow() {
        // A time equal to now counts as expired.
        assertTrue(MattersReminderBootReceiver.isExpiredTaskReminder(reminder("1000"), false, 1000));
        assertFalse(MattersReminderBootReceiver.isExpiredTaskReminder(reminder("1001"), false, 1000));
        // Exponent notation is accepted when its value is a whole number.
        assertTrue(MattersReminderBootReceiver.isExpiredTaskReminder(reminder("1.7e12"), false, 2_000_000_000_000L));
        // A fractional time is never treated as expired.
        assertFalse(MattersReminderBootReceiver.isExpiredTaskReminder(reminder("1.5"), false, 1000));
        // A value beyond the long range is not expired, even at Long.MAX_VALUE.
        assertFalse(MattersReminderBootReceiver.isExpiredTaskReminder(reminder("1e19"), false, Long.MAX_VALUE));
        // A repeating reminder is never expired.
        assertFalse(MattersReminderBootReceiver.isExpiredTaskReminder(reminder("1000"), true, 1000));
        String padded = reminder("1000").replace("{", "{\"pad\":\"" + "x".repeat(8192) + "\",");
        // A payload lengthened by an 8192-character field is not treated as expired, even though
        // its time is due.
        assertFalse(MattersReminderBootReceiver.isExpiredTaskReminder(padded, false, 1000));
    }

    @Test
    public void completeScheduledFocusShowsTheSessionsNotificationOnce() throws Exception {
        String focus = "{\"kind\":\"matters-focus-completion-v1\",\"sessionId\":\"s1\"}";
        cache(new JSONArray().put(entry(5, focus)).put(entry(6, reminder("4000000000000"))));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> other = new HashMap<>();
        other.put("sessionId", "s2");
        other.put("id", 5);
        Reply.call(activity, "quick", "completeScheduledFocus", other);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A session id that differs from the cached entry's shows nothing.
        assertEquals(0, shadowOf(notifications).size());

        Map<String, Object> done = new HashMap<>(other);
        done.put("sessionId", "s1");
        assertEquals("success", Reply.call(activity, "quick", "completeScheduledFocus", done).kind);
        // A repeated call after success adds no second notification.
        Reply.call(activity, "quick", "completeScheduledFocus", done);
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification(5);
        // The notification carries FLAG_ONLY_ALERT_ONCE.
        assertTrue((shown.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        // The focus entry's alarm 5 is gone, and the reminder's alarm 6 remains.
        assertEquals(List.of(6), alarmIds());
        // The focus entry for s1 is also removed from the cache.
        assertNull(MattersFocusNotifications.findFocusRequest(cached(), "s1", 5));
    }
}
