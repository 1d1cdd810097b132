/*
 * Robolectric tests that drive MainActivity's channels through the Reply helper. They cover the
 * audio status report, the completion sound and when it is withheld, the file picker's answers,
 * and cleanup on destroy. Each test starts from a fresh activity in which notification sound would
 * be heard, so every check changes one condition and expects the result to follow. Picker answers
 * are fed in through onActivityResult, and the tests wait for the background read before
 * asserting.
 */
package dev.alvotia.alvotia_matters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.UpdateInstaller;

@RunWith(RobolectricTestRunner.class)
public class AudioAndPickerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AudioManager audio;
    private NotificationManager notifications;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its channels are
        // registered before any call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        audio = activity.getSystemService(AudioManager.class);
        notifications = activity.getSystemService(NotificationManager.class);
        // The baseline is one in which notifications sound: a normal ringer, a non-zero
        // notification volume and no Do Not Disturb filter.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        // Registers a 300 ms entry with no preparation delay for the completion sound's resource,
        // so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("android.resource://dev.alvotia.alvotia_matters/raw/focus_complete")), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private Map status() {
        return (Map) Reply.call(activity, "audio", "getStatus", null).value;
    }

    @Test
    public void getStatusReportsTheNotificationSound() {
        // With no reminder channel created yet, the sound flag is null rather than false.
        assertEquals("{notificationStreamMuted=false, doNotDisturb=false, reminderChannelSoundEnabled=null}", status().toString());
        NotificationChannel silent = new NotificationChannel("planned_reminders_v1", "Reminders", NotificationManager.IMPORTANCE_HIGH);
        // A channel whose sound is null counts as having its sound off.
        silent.setSound(null, null);
        notifications.createNotificationChannel(silent);
        assertEquals(false, status().get("reminderChannelSoundEnabled"));
        // Vibrate mode counts as a muted notification stream.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(true, status().get("notificationStreamMuted"));
        // Filters 2 to 4 are the priority, none and alarms filters, and every one of them counts
        // as Do Not Disturb.
        for (int filter = 2; filter <= 4; filter++) {
            notifications.setInterruptionFilter(filter);
            assertEquals(true, status().get("doNotDisturb"));
        }
        // A method the audio channel does not know is answered notImplemented.
        assertEquals("notImplemented", Reply.call(activity, "audio", "setVolume", null).kind);
    }

    @Test
    public void theCompletionSoundPlaysOnlyWhenNotificationsWouldSound() {
        Reply.call(activity, "quick", "playCompletionSound", null);
        // The player is already playing when the call returns.
        assertTrue(activity.completionPlayer.isPlaying());
        // Firing completion runs CompletionSoundListener, which releases the player.
        shadowOf(activity.completionPlayer).invokeCompletionListener();
        assertNull(activity.completionPlayer);

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // In silent mode the call still succeeds, but no player is made.
        assertEquals("success", Reply.call(activity, "quick", "playCompletionSound", null).kind);
        assertNull(activity.completionPlayer);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Turning off the app's notifications also withholds the sound.
        shadowOf(notifications).setNotificationsEnabled(false);
        Reply.call(activity, "quick", "playCompletionSound", null);
        assertNull(activity.completionPlayer);
        shadowOf(notifications).setNotificationsEnabled(true);
        NotificationChannel silent = new NotificationChannel("focus_completion_v1", "Focus", NotificationManager.IMPORTANCE_HIGH);
        silent.setSound(null, null);
        // A silent focus_completion_v1 channel withholds it as well.
        notifications.createNotificationChannel(silent);
        Reply.call(activity, "quick", "playCompletionSound", null);
        assertNull(activity.completionPlayer);
    }

    /** The user's answer to the document picker that the last "pickFile" opened. */
    private void pick(int resultCode, Intent data) throws Exception {
        // The request code of the latest started activity is used, so the result matches the
        // active pick.
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, resultCode, data);
        if (activity.filePicker.activeRequest != null && activity.filePicker.activeRequest.task != null) {
            // Waiting on the read's future and then idling the main looper runs the finish posted
            // through runOnUiThread, so the reply is in place before the assertions.
            activity.filePicker.activeRequest.task.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickFileAnswersThePickedFilesBytes() throws Exception {
        File file = new File(activity.getCacheDir(), "picked.txt");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Reply picked = Reply.call(activity, "file_picker", "pickFile", null);
        // A second call while the first pick is open is answered with an error.
        assertEquals("error", Reply.call(activity, "file_picker", "pickFile", null).kind);
        pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) picked.value);

        Reply cancelled = Reply.call(activity, "file_picker", "pickFile", null);
        pick(Activity.RESULT_CANCELED, null);
        // A cancelled pick answers success, not an error.
        assertEquals("success", cancelled.kind);
        Reply missing = Reply.call(activity, "file_picker", "pickFile", null);
        pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file.getParent(), "gone"))));
        // A file that does not exist fails in the background read.
        assertEquals("background_read_failed", missing.code);
        Reply several = Reply.call(activity, "file_picker", "pickFile", null);
        Intent items = new Intent();
        items.setClipData(ClipData.newRawUri("a", Uri.fromFile(file)));
        items.getClipData().addItem(new ClipData.Item(Uri.fromFile(file)));
        // A result with two clip items is answered with the same failure code.
        pick(Activity.RESULT_OK, items);
        assertEquals("background_read_failed", several.code);

        Reply current = Reply.call(activity, "file_picker", "pickFile", null);
        // 27392 was the code of this test's first pick, so the result matches nothing current and
        // is ignored, leaving current unanswered.
        activity.onActivityResult(27392, Activity.RESULT_CANCELED, null);
        assertNull("a result for an old request is dropped", current.kind);
    }

    @Test
    public void onDestroyDropsWaitingWorkAndAnswersAWaitingInstall() {
        Reply pick = Reply.call(activity, "file_picker", "pickFile", null);
        Reply.call(activity, "quick", "playCompletionSound", null);
        UpdateInstaller installer = (UpdateInstaller) activity.installerHolder.get();
        Reply install = new Reply();
        // pendingCallback is set directly, so destroy finds an install waiting for an answer.
        installer.pendingCallback = install;
        // Destroying leaves the pick unanswered, releases the player, answers the install with
        // ACTIVITY_CLOSED and shuts down the installer's executor.
        controller.destroy();
        assertNull(pick.kind);
        assertNull(activity.completionPlayer);
        assertEquals("ACTIVITY_CLOSED", install.code);
        assertTrue(installer.executor.isShutdown());
    }
}
