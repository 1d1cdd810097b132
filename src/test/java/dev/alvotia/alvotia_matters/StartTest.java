/*
 * Launches MainActivity the way a widget tap would and checks which quick action the engine
 * receives, and when. A cold start leaves the action waiting to be fetched once over the quick
 * channel. On the running activity, a new intent goes straight to the engine handler when one is
 * set; otherwise it is kept for fetching, the same as at launch.
 */
package dev.alvotia.alvotia_matters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.QuickCardHelper;

/** The program's start: MainActivity launched from a widget tap, as the launcher would. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void widgetTapLaunchHandsItsActionToTheEngineOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap("focus_start")).setup().get();

        Reply launch = Reply.call(activity, "quick", "launchAction", null);
        System.out.println("Launched from a widget tap; the quick channel's launchAction answered " + launch.value);

        Map action = (Map) launch.value;
        assertEquals("focus_start", action.get("action"));
        assertEquals("task-1", action.get("taskId"));
        // The launch action is handed over only once: a second fetch answers null.
        assertNull(Reply.call(activity, "quick", "launchAction", null).value);
    }

    private static Intent tap(String action) {
        // The helper returns a pending intent, and Robolectric's shadow exposes the intent it
        // wraps, which is what the launcher would deliver.
        return shadowOf(QuickCardHelper.createActionIntent(RuntimeEnvironment.getApplication(), action, "task-1", null)).getSavedIntent();
    }

    @Test
    public void aTapOnTheRunningActivityActivatesTheEngine() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<Object> activated = new ArrayList<>();
        activity.methodChannel.engineHandler = (call, result) -> {
            activated.add(call.arguments);
            result.success(null);
        };
        controller.newIntent(tap("task_complete"));
        assertEquals("task_complete", ((Map) activated.get(0)).get("action"));
        assertTrue(activity.taskCompleteLaunch);
        // An action the engine already took is not left behind for a later fetch.
        assertNull("the engine took it", Reply.call(activity, "quick", "launchAction", null).value);

        activity.methodChannel.engineHandler = null;
        controller.newIntent(tap("calendar"));
        // An intent whose action the helper does not recognise never reaches the engine and does
        // not replace the waiting calendar action, as the next two assertions show.
        controller.newIntent(new Intent().putExtra("matters.quick.action", "unknown"));
        assertEquals(1, activated.size());
        assertEquals("calendar", ((Map) Reply.call(activity, "quick", "launchAction", null).value).get("action"));
        assertEquals("notImplemented", Reply.call(activity, "quick", "unknown", null).kind);
    }
}
