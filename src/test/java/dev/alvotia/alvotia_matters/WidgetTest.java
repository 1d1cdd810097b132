/*
 * Renders each home-screen widget provider from a snapshot stored in shared preferences. It checks
 * the text, the row count and the quick action each tap starts MainActivity with. The static
 * QuickCardWidget.enabled flag works as a lock: store clears it and writes the snapshot, lockAgain
 * sets it back after every test, and while it is set every widget shows the sign-in prompt. A
 * snapshot counts as unlocked only with locked false and today's date; an older date leaves its
 * tasks out.
 */
package dev.alvotia.alvotia_matters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.QuickCardHelper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    @After
    public void lockAgain() {
        // The flag is static, so without this reset one test's state would carry into the next.
        QuickCardWidget.enabled = true;
    }

    private void store(JSONObject snapshot) {
        QuickCardWidget.enabled = false;
        // commit writes synchronously, so the provider reads the new snapshot as soon as the next
        // widget is created.
        app.getSharedPreferences("matters_quick_card", 0).edit().putString("snapshot", snapshot.toString()).commit();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The quick action that a tap on the view starts MainActivity with. */
    private Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Every tap the widgets offer launches MainActivity, and the action travels in its extras.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void everyKindRendersItsSnapshotOnUpdate() throws Exception {
        store(QuickCardHelper.buildPreviewSnapshot());
        // Each widget starts from the locked layout; the provider's update replaces it with the
        // rendered snapshot that the asserted texts come from.
        View today = widgets.getViewFor(widgets.createWidget(QuickCardWidget.class, R.layout.widget_locked));
        assertEquals("3 项待办", text(today, R.id.widget_summary));
        // At the default size, the preview snapshot shows two task rows.
        assertEquals(2, ((LinearLayout) today.findViewById(R.id.widget_rows)).getChildCount());
        View matrix = widgets.getViewFor(widgets.createWidget(MatrixWidget.class, R.layout.widget_locked));
        assertEquals("2 件事", text(matrix, R.id.widget_count2));
        View calendar = widgets.getViewFor(widgets.createWidget(CalendarWidget.class, R.layout.widget_locked));
        assertEquals("09:00", text(((LinearLayout) calendar.findViewById(R.id.widget_rows)).getChildAt(0), R.id.widget_task_time));
        View focus = widgets.getViewFor(widgets.createWidget(FocusWidget.class, R.layout.widget_locked));
        assertEquals("开始专注", text(focus, R.id.widget_primary));
        View capture = widgets.getViewFor(widgets.createWidget(CaptureWidget.class, R.layout.widget_locked));
        assertEquals("快速记录", text(capture, R.id.widget_heading));
        assertEquals("capture", tap(capture, R.id.widget_root).getStringExtra("matters.quick.action"));
    }

    @Test
    public void lockedWhileEnabledOrWhenTheSnapshotIsLocked() throws Exception {
        View enabled = widgets.getViewFor(widgets.createWidget(FocusWidget.class, R.layout.quick_card_widget));
        // With the flag still set by default, the heading is the sign-in prompt in the default
        // language.
        assertEquals("请先登录要事", text(enabled, R.id.widget_heading));
        // A snapshot without locked false is still treated as locked; its language only picks the
        // prompt's wording.
        store(new JSONObject().put("language", "en"));
        View locked = widgets.getViewFor(widgets.createWidget(MatrixWidget.class, R.layout.quick_card_widget));
        assertEquals("Sign in to Matters", text(locked, R.id.widget_heading));
        // A locked widget's root opens the today action.
        assertEquals("today", tap(locked, R.id.widget_root).getStringExtra("matters.quick.action"));
    }

    @Test
    public void rowsFollowTheWidgetHeight() throws Exception {
        JSONObject snapshot = QuickCardHelper.buildPreviewSnapshot();
        // The preview shows at least two tasks, so with these four there are enough for the six
        // rows the tallest height asks for.
        for (int i = 0; i < 4; i++) snapshot.getJSONArray("widgetTasks").put(new JSONObject().put("title", "t" + i));
        store(snapshot);
        int id = widgets.createWidget(QuickCardWidget.class, R.layout.widget_locked);
        // Each pair is a minimum height in dp and the rows expected: below 230 gives two, 230
        // gives three, 280 through 359 give four and 360 gives six, so the pairs sit on either
        // side of each step.
        int[][] heightsAndRows = {{229, 2}, {230, 3}, {280, 4}, {359, 4}, {360, 6}};
        for (int[] heightAndRows : heightsAndRows) {
            Bundle options = new Bundle();
            options.putInt("appWidgetMinHeight", heightAndRows[0]);
            manager.updateAppWidgetOptions(id, options);
            // The new options are stored, then passed to the provider directly, which re-renders
            // the view that getViewFor returns.
            widgets.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, manager, id, options);
            assertEquals(heightAndRows[1], ((LinearLayout) widgets.getViewFor(id).findViewById(R.id.widget_rows)).getChildCount());
        }
    }

    private View render(Class provider, JSONObject snapshot) {
        store(snapshot);
        return widgets.getViewFor(widgets.createWidget(provider, R.layout.widget_locked));
    }

    private static JSONObject unlocked() throws Exception {
        // Using Locale.ROOT keeps the date current whatever the default locale; any other date
        // makes the snapshot stale.
        return new JSONObject().put("locked", false).put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
    }

    @Test
    public void aStaleSnapshotShowsNoTasksAndAsksForARefresh() throws Exception {
        // With a long-past date, the summary counts none, no rows are drawn and the empty text
        // asks for an update.
        View today = render(QuickCardWidget.class, QuickCardHelper.buildPreviewSnapshot().put("date", "2000-01-01"));
        assertEquals("0 项待办", text(today, R.id.widget_summary));
        assertEquals(0, ((LinearLayout) today.findViewById(R.id.widget_rows)).getChildCount());
        assertEquals(View.VISIBLE, today.findViewById(R.id.widget_empty).getVisibility());
        assertEquals("打开要事，更新今天的内容", text(today, R.id.widget_empty));
    }

    @Test
    public void aLockedCalendarAsksForSignInAndOpensTheCalendar() throws Exception {
        // calendarLocked hides the calendar rows and shows an account notice, while the add button
        // still opens the calendar.
        View calendar = render(CalendarWidget.class, QuickCardHelper.buildPreviewSnapshot().put("calendarLocked", true).put("language", "en"));
        assertEquals("Calendar requires an email account", text(calendar, R.id.widget_summary));
        assertEquals(0, ((LinearLayout) calendar.findViewById(R.id.widget_rows)).getChildCount());
        assertEquals("calendar", tap(calendar, R.id.widget_add).getStringExtra("matters.quick.action"));
    }

    @Test
    public void theFocusButtonFollowsTheSessionState() throws Exception {
        // Each row holds a focus state in org.json's lenient form, the primary button's expected
        // action and the expected status text. A running session ending far ahead pauses, and a
        // paused one resumes. An idle state starts only when it has a task. A run past its end, a
        // count-up run or a recovery falls back to the plain focus action.
        String[][] focusAndAction = {
            {"{state:'running',endAtUtcMs:9e15,sessionId:'s1'}", "focus_pause", "正在专注"},
            {"{state:'paused',sessionId:'s1'}", "focus_resume", "已暂停"},
            {"{state:'idle',taskId:'t1'}", "focus_start", "给重要的事留出时间"},
            {"{state:'idle',taskId:null}", "focus", "给重要的事留出时间"},
            {"{state:'running',endAtUtcMs:1}", "focus", "这段专注已到时"},
            {"{state:'running',timerMode:'countUp'}", "focus", "正计时 · 打开确认新记录"},
            {"{state:'recovery',taskId:'t1'}", "focus", "确认未保存的记录"},
        };
        for (String[] row : focusAndAction) {
            View focus = render(FocusWidget.class, unlocked().put("focus", new JSONObject(row[0])));
            // The row's JSON serves as the assertion message, so a failure names its case.
            assertEquals(row[0], row[2], text(focus, R.id.widget_status));
            Intent started = tap(focus, R.id.widget_primary);
            assertEquals(row[0], row[1], started.getStringExtra("matters.quick.action"));
            // The session extra carries the sessionId when the state has one and is null
            // otherwise.
            assertEquals(row[0], new JSONObject(row[0]).optString("sessionId", null), started.getStringExtra("matters.quick.session"));
        }
    }

    @Test
    public void aTapCarriesTheSnapshotTokensOnlyWhileUnlocked() throws Exception {
        View today = render(QuickCardWidget.class, unlocked().put("sessionToken", "session-1").put("ownerToken", "owner-1"));
        Intent started = tap(today, R.id.widget_primary);
        // An unlocked snapshot's tokens are copied into the tap's extras.
        assertEquals("session-1", started.getStringExtra("matters.quick.sessionToken"));
        assertEquals("owner-1", started.getStringExtra("matters.quick.ownerToken"));
        QuickCardWidget.enabled = true;
        started = shadowOf(QuickCardHelper.createActionIntent(app, "today", null, null)).getSavedIntent();
        // With the flag set again, an action intent carries an empty session token instead of the
        // stored one.
        assertEquals("", started.getStringExtra("matters.quick.sessionToken"));
        Intent unknown = new Intent().putExtra("matters.quick.action", "unknown");
        // An unknown action is not extracted, yet the extra stays on the intent.
        assertNull(QuickCardHelper.extractQuickAction(unknown));
        assertEquals("unknown", unknown.getStringExtra("matters.quick.action"));
    }

    @Test
    public void updateQuickCardsStoresTheSnapshotAndRefreshesPlacedWidgets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int id = widgets.createWidget(QuickCardWidget.class, R.layout.widget_locked);
        assertEquals("请先登录要事", text(widgets.getViewFor(id), R.id.widget_heading));
        String snapshot = QuickCardHelper.buildPreviewSnapshot().toString();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("snapshot", snapshot);
        arguments.put("enabled", false);
        // The call stores the snapshot string unchanged and redraws widgets already placed, as the
        // two checks below show.
        assertEquals("success", Reply.call(activity, "quick", "updateQuickCards", arguments).kind);
        assertEquals(snapshot, app.getSharedPreferences("matters_quick_card", 0).getString("snapshot", null));
        assertEquals("今天的要事", text(widgets.getViewFor(id), R.id.widget_heading));
    }

    @Test
    public void requestPinWidgetAnswersWhetherTheLauncherTookIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pinning answers unsupported until the launcher supports it, and still does for a kind
        // the call does not offer.
        assertEquals("unsupported", Reply.call(activity, "quick", "requestPinWidget", Collections.singletonMap("kind", "focus")).value);
        widgets.setRequestPinAppWidgetSupported(true);
        assertEquals("requested", Reply.call(activity, "quick", "requestPinWidget", Collections.singletonMap("kind", "focus")).value);
        assertEquals("unsupported", Reply.call(activity, "quick", "requestPinWidget", Collections.singletonMap("kind", "weather")).value);
    }
}
