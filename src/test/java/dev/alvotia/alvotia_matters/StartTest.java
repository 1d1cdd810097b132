package dev.alvotia.alvotia_matters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.QuickCardHelper;

/** The program's start: MainActivity launched from a widget tap, as the launcher would. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void widgetTapLaunchHandsItsActionToTheEngineOnce() {
        Intent tap = shadowOf(QuickCardHelper.createActionIntent(RuntimeEnvironment.getApplication(), "focus_start", "task-1", null)).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        Reply launch = Reply.call(activity, "quick", "launchAction", null);
        System.out.println("Launched from a widget tap; the quick channel's launchAction answered " + launch.value);

        Map action = (Map) launch.value;
        assertEquals("focus_start", action.get("action"));
        assertEquals("task-1", action.get("taskId"));
        assertNull(Reply.call(activity, "quick", "launchAction", null).value);
    }
}
