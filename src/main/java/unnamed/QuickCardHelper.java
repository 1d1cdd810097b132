/*
 * Builds the RemoteViews for the app's home-screen widgets and the click intents that open
 * MainActivity with a quick action. updateAllWidgets walks every provider in
 * QuickCardWidget.widgetClasses, and updateWidget picks a row count from the widget's height,
 * reads the stored JSON snapshot from the "matters_quick_card" preferences and hands it to
 * buildWidgetViews. buildWidgetViews chooses a layout by kind and fills it from the snapshot,
 * using buildTaskRow for list rows. Each clickable control gets a PendingIntent from
 * createActionIntent, which extractQuickAction later reads back and strips from the delivered
 * intent. requestPinWidget renders buildPreviewSnapshot's sample data as the pin preview.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import dev.alvotia.alvotia_matters.MainActivity;
import dev.alvotia.alvotia_matters.QuickCardWidget;
import dev.alvotia.alvotia_matters.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper; all members are static and share only the preferences snapshot and
 * QuickCardWidget's static tables.
 */
public final class QuickCardHelper {
  /**
   * Builds the intent for one widget control; null taskId or sessionId leaves that extra out,
   * while the action and both tokens are always put, as empty strings when the snapshot lacks
   * them.
   */
  public static PendingIntent createActionIntent(
    Context context,
    String action,
    String taskId,
    String sessionId
  ) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.setFlags(
      Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
    );
    intent.putExtra("matters.quick.action", action);
    JSONObject data;
    // When QuickCardWidget.enabled is true the stored snapshot is not read, so both token extras
    // become empty strings.
    if (QuickCardWidget.enabled) {
      data = new JSONObject();
    } else {
      Object result;
      try {
        String stored = context
          .getSharedPreferences("matters_quick_card", Context.MODE_PRIVATE)
          .getString("snapshot", "{}");
        // A missing preference yields "{}", and text that fails to parse is caught below, so the
        // tokens fall back to empty strings instead of the intent failing.
        result = new JSONObject(stored != null ? stored : "{}");
      } catch (Throwable err) {
        result = new ResultFailure(err);
      }
      // ResultFailure only marks the failed parse; any failure leaves an empty object.
      data = result instanceof ResultFailure ? new JSONObject() : (JSONObject) result;
    }
    // optString returns "" for a missing key, so these are never null.
    final String sessionToken = data.optString("sessionToken");
    final String ownerToken = data.optString("ownerToken");
    intent.putExtra("matters.quick.sessionToken", sessionToken);
    intent.putExtra("matters.quick.ownerToken", ownerToken);
    if (taskId != null) intent.putExtra("matters.quick.task", taskId);
    if (sessionId != null) intent.putExtra("matters.quick.session", sessionId);
    // A distinct action per argument set keeps the pending intents from replacing each other.
    intent.setAction(
      "dev.alvotia.matters.quick." +
        new JSONArray(
          ArrayHelper.asList(new String[]{action, taskId, sessionId, ownerToken, sessionToken})
        )
    );
    // Request code 0 is shared by every control; FLAG_UPDATE_CURRENT refreshes the extras of a
    // matching pending intent, and the per-argument action above is what keeps matches apart.
    return PendingIntent.getActivity(
      context,
      0,
      intent,
      PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
    );
  }

  // Bit 4 of defaultsMask drops the task id.
  public static PendingIntent createActionIntentForTask(
    Context context,
    String action,
    String taskId,
    int defaultsMask
  ) {
    // Mask 8 gives 8 & 4 == 0, so the task id is kept; mask 12 gives 12 & 4 == 4, so it is
    // dropped. The session id is always null on this path.
    boolean allowTask = (defaultsMask & 4) == 0;
    return createActionIntent(context, action, allowTask ? taskId : null, null);
  }

  /**
   * Returns the action and its arguments as a map, or null when there is no intent or the action
   * is not in QuickCardWidget.knownActions; absent extras map to null values.
   */
  public static Map extractQuickAction(Intent intent) {
    if (intent == null) return null;
    String action = intent.getStringExtra("matters.quick.action");
    // Unknown or missing actions return before any extras are removed, so the intent is left
    // untouched.
    if (action == null || !QuickCardWidget.knownActions.contains(action)) return null;
    final Map args = MapBuilder.mapOf(new KeyValue[]{
      new KeyValue("action", action),
      new KeyValue("taskId", intent.getStringExtra("matters.quick.task")),
      new KeyValue("sessionId", intent.getStringExtra("matters.quick.session")),
      new KeyValue("sessionToken", intent.getStringExtra("matters.quick.sessionToken")),
      new KeyValue("ownerToken", intent.getStringExtra("matters.quick.ownerToken"))
    });
    // Removing the extras after reading means a second call on the same intent finds no action and
    // returns null, so one action is handled once.
    intent.removeExtra("matters.quick.action");
    intent.removeExtra("matters.quick.task");
    intent.removeExtra("matters.quick.session");
    intent.removeExtra("matters.quick.sessionToken");
    intent.removeExtra("matters.quick.ownerToken");
    return args;
  }

  /**
   * Sample data in the same shape as the stored snapshot, used only as the pin preview.
   */
  public static JSONObject buildPreviewSnapshot() throws JSONException {
    JSONArray widgetTasks = new JSONArray();
    widgetTasks.put(
      new JSONObject()
        .put("id", "preview-1")
        .put("title", "整理本周工作重点")
        .put("quadrant", 2)
        .put("startMinute", 540)
    );
    widgetTasks.put(
      new JSONObject()
        .put("id", "preview-2")
        .put("title", "准备下一次项目复盘")
        .put("quadrant", 1)
        .put("startMinute", 660)
    );
    widgetTasks.put(
      new JSONObject()
        .put("id", "preview-3")
        .put("title", "读一章书，留一点时间")
        .put("quadrant", 2)
        .put("startMinute", 1200)
    );
    // The date is today's in the same yyyy-MM-dd format that buildWidgetViews compares, and locked
    // is false, so the preview passes both checks and shows its lists; calendarTasks reuses the
    // widgetTasks array.
    final JSONObject snapshot = new JSONObject()
      .put("locked", false)
      .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()))
      .put("language", "zh")
      .put("count", 3)
      .put("q2Count", 2)
      .put("widgetTasks", widgetTasks)
      .put("calendarTasks", widgetTasks)
      .put("calendarCount", 3)
      .put(
        "focus",
        new JSONObject()
          .put("minutes", 25)
          .put("state", "idle")
          .put("taskTitle", "整理本周工作重点")
          .put("taskId", "preview-1")
      );
    JSONArray matrix = new JSONArray();
    final String[] labels = {
      "准备项目复盘",
      "整理本周工作重点",
      "处理快递通知",
      "整理收藏夹"
    };
    // Quadrants run 1 to 4, each with one labelled sample task indexed by quadrant - 1.
    for (int quadrant = 1; quadrant < 5; quadrant++) {
      final JSONArray tasks = new JSONArray().put(
        new JSONObject()
          .put("id", "preview-q" + quadrant)
          .put("title", labels[quadrant - 1])
          .put("quadrant", quadrant)
      );
      // Quadrant 2 also gets the third sample task, so its count is 2 while the others have 1.
      if (quadrant == 2) tasks.put(widgetTasks.getJSONObject(2));
      matrix.put(new JSONObject().put("count", tasks.length()).put("tasks", tasks));
    }
    return snapshot.put("matrix", matrix);
  }

  /**
   * Redraws every placed instance of every widget kind; a kind with no instances returns an empty
   * id array and is skipped.
   */
  public static void updateAllWidgets(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    for (Map.Entry entry : QuickCardWidget.widgetClasses.entrySet()) {
      String kind = (String) entry.getKey();
      Class provider = (Class) entry.getValue();
      int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, provider));
      for (int widgetId : widgetIds) updateWidget(context, manager, widgetId, kind);
    }
  }

  /**
   * Returns "requested" only when the platform is Android O or later, the kind has a provider,
   * pinning is supported and the request was accepted; every other case returns "unsupported".
   */
  public static String requestPinWidget(Context context, String kind) throws JSONException {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Class provider = (Class) QuickCardWidget.widgetClasses.get(kind);
      if (provider != null) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager.isRequestPinAppWidgetSupported()) {
          Bundle options = new Bundle();
          // The preview is rendered with 3 task rows from the sample snapshot.
          options.putParcelable("appWidgetPreview", buildWidgetViews(context, kind, buildPreviewSnapshot(), 3));
          if (manager.requestPinAppWidget(new ComponentName(context, provider), options, null)) return "requested";
        }
      }
    }
    return "unsupported";
  }

  /**
   * Builds one task row; matrix selects the compact layout used inside the quadrants.
   */
  public static RemoteViews buildTaskRow(
    Context context,
    JSONObject task,
    boolean english,
    boolean matrix
  ) {
    RemoteViews row = new RemoteViews(
      context.getPackageName(),
      matrix ? R.layout.widget_matrix_row : R.layout.widget_task_row
    );
    final String title = task.optString("title");
    final String taskId = task.optString("id");
    final int quadrant = task.optInt("quadrant");
    row.setTextViewText(R.id.widget_task_title, title);
    // Quadrants 1 to 4 index accentColors at 0 to 3; a missing or out-of-range quadrant (optInt
    // gives 0) falls back to a fixed grey.
    row.setTextColor(
      R.id.widget_task_check,
      quadrant >= 1 && quadrant < 5 ? QuickCardWidget.accentColors[quadrant - 1] : Color.rgb(
        118,
        134,
        160
      )
    );
    row.setContentDescription(
      R.id.widget_task_check,
      StringHelper.concat(
        english ? "Complete " : "完成",
        title
      )
    );
    row.setContentDescription(
      R.id.widget_task_focus,
      StringHelper.concat(
        english ? "Focus on " : "专注",
        title
      )
    );
    // Mask 8 keeps the task id, so every control on the row carries the task.
    row.setOnClickPendingIntent(
      R.id.widget_task_title,
      createActionIntentForTask(context, "task", taskId, 8)
    );
    row.setOnClickPendingIntent(
      R.id.widget_task_check,
      createActionIntentForTask(context, "task_complete", taskId, 8)
    );
    row.setOnClickPendingIntent(
      R.id.widget_task_focus,
      createActionIntentForTask(context, "focus_start", taskId, 8)
    );
    // 0 is VISIBLE and 8 is GONE: the focus button shows only in list rows whose quadrant is 1 to
    // 4.
    row.setViewVisibility(
      R.id.widget_task_focus,
      !matrix && quadrant >= 1 && quadrant < 5 ? 0 : 8
    );
    return row;
  }

  /**
   * Renders one widget instance from the stored snapshot.
   */
  public static void updateWidget(
    Context context,
    AppWidgetManager manager,
    int widgetId,
    String kind
  ) {
    final Bundle options = manager.getAppWidgetOptions(widgetId);
    // Without a stored min height this uses 200, which gives 2 rows; a height of 250 gives 3 and
    // 300 gives 4.
    final int height = options.getInt("appWidgetMinHeight", 200);
    // Taller widgets show more task rows.
    final int rows = height >= 360 ? 6 : height >= 280 ? 4 : height >= 230 ? 3 : 2;
    // When QuickCardWidget.enabled is true the widget is always drawn locked regardless of the
    // stored snapshot.
    final String snapshot = QuickCardWidget.enabled ? "{\"locked\":true}" : context
      .getSharedPreferences("matters_quick_card", Context.MODE_PRIVATE)
      .getString("snapshot", null);
    JSONObject json;
    try {
      // A missing or unparsable snapshot becomes an empty object; since locked defaults to true,
      // that renders the locked layout.
      json = new JSONObject(snapshot == null ? "{}" : snapshot);
    } catch (Exception e) {
      json = new JSONObject();
    }
    manager.updateAppWidget(
      widgetId,
      buildWidgetViews(
        context,
        kind,
        json,
        rows
      )
    );
  }

  /**
   * Returns the views for one widget kind; any exception, checked ones included, is rethrown
   * unchanged through sneakyThrow.
   */
  public static RemoteViews buildWidgetViews(
    Context context,
    String kind,
    JSONObject data,
    int rows
  ) {
    try {
      final boolean english = "en".equals(data.optString("language"));
      // today is true only when the snapshot's date equals the current date as yyyy-MM-dd; a stale
      // snapshot keeps the header but shows no tasks and a zero count.
      final boolean today = EqualityHelper.areEqual(
        data.optString("date"),
        new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())
      );
      // A snapshot without a locked key counts as locked.
      if (data.optBoolean("locked", true)) {
        RemoteViews locked = new RemoteViews(context.getPackageName(), R.layout.widget_locked);
        locked.setTextViewText(
          R.id.widget_heading,
          english ? "Sign in to Matters" : "请先登录要事"
        );
        locked.setTextViewText(
          R.id.widget_subtitle,
          english ? "Open Matters to continue" : "打开要事继续"
        );
        locked.setOnClickPendingIntent(
          R.id.widget_root,
          createActionIntentForTask(context, "today", null, 12)
        );
        return locked;
      }
      // Any kind not listed, "today" among them, uses the default layout and the priorities
      // heading.
      int layoutId;
      switch (kind) {
        case "matrix":
          layoutId = R.layout.widget_matrix;
          break;
        case "calendar":
          layoutId = R.layout.widget_calendar;
          break;
        case "focus":
          layoutId = R.layout.widget_focus;
          break;
        case "capture":
          layoutId = R.layout.widget_capture;
          break;
        default:
          layoutId = R.layout.quick_card_widget;
          break;
      }
      final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
      // The capture layout has only a heading, subtitle and one root click target, so it returns
      // before the shared date and list setup.
      if (kind.equals("capture")) {
        views.setTextViewText(
          R.id.widget_heading,
          english ? "Quick capture" : "快速记录"
        );
        views.setTextViewText(
          R.id.widget_subtitle,
          english ? "Capture a task or idea" : "任务、想法，随手记下"
        );
        views.setOnClickPendingIntent(
          R.id.widget_root,
          createActionIntentForTask(context, "capture", null, 12)
        );
        views.setContentDescription(
          R.id.widget_root,
          english ? "Add a task or idea" : "记下任务或想法"
        );
        return views;
      }
      final String heading;
      if (kind.equals("matrix")) {
        heading = english ? "Four quadrants" : "四象限";
      } else if (kind.equals("calendar")) {
        heading = english ? "Today's schedule" : "今日日程";
      } else if (kind.equals("focus")) {
        heading = english ? "Focus" : "专注";
      } else {
        heading = english ? "Today's priorities" : "今天的要事";
      }
      views.setTextViewText(R.id.widget_heading, heading);
      views.setOnClickPendingIntent(
        R.id.widget_header,
        createActionIntentForTask(
          context,
          kind.equals("calendar") ? "calendar" : kind,
          null,
          12
        )
      );
      // The focus layout shows a timer metric, status text and one primary button, and returns
      // before the list setup.
      if (kind.equals("focus")) {
        JSONObject focus = data.optJSONObject("focus");
        if (focus == null) {
          focus = new JSONObject();
        }
        String state = focus.optString("state", "idle");
        final boolean countUp = EqualityHelper.areEqual(focus.optString("timerMode"), "countUp");
        // A running countdown counts as complete once endAtUtcMs is not after now; a missing end
        // time defaults to Long.MAX_VALUE, so it never completes, and count-up timers never
        // complete.
        final boolean complete = !countUp && EqualityHelper.areEqual(state, "running") && focus.optLong(
          "endAtUtcMs",
          Long.MAX_VALUE
        ) <= System.currentTimeMillis();
        String focusTitle = focus.optString("taskTitle");
        // optString turns a JSON null into the text "null", so that and blank titles both mean no
        // title.
        if (EqualityHelper.areEqual(focusTitle, "null") || TextHelper.isBlank(focusTitle)) {
          focusTitle = null;
        }
        views.setTextViewText(
          R.id.widget_metric,
          countUp ? focus.optString("savedTimerText", "00:00") : String.valueOf(focus.optInt("minutes", 25))
        );
        views.setTextViewText(
          R.id.widget_unit,
          countUp ? (english ? "Saved" : "已保存") : (english ? "minutes" : "分钟")
        );
        views.setTextViewText(
          R.id.widget_subtitle,
          focusTitle != null ? focusTitle : (english ? "Start with one priority" : "从一件要事开始")
        );
        // Checks run in order, so recovery wins over everything and count-up states win over
        // complete; a running countdown past its end reads "Focus time is up" instead of
        // "Focusing".
        String status2;
        if (EqualityHelper.areEqual(state, "recovery")) {
          status2 = english ? "Review unsaved focus" : "确认未保存的记录";
        } else if (countUp && EqualityHelper.areEqual(state, "running")) {
          status2 = english ? "Count up · Open to confirm time" : "正计时 · 打开确认新记录";
        } else if (countUp && EqualityHelper.areEqual(state, "paused")) {
          status2 = english ? "Count up paused · Local record" : "正计时已暂停 · 本机记录";
        } else if (complete) {
          status2 = english ? "Focus time is up" : "这段专注已到时";
        } else if (EqualityHelper.areEqual(state, "running")) {
          status2 = english ? "Focusing" : "正在专注";
        } else if (EqualityHelper.areEqual(state, "paused")) {
          status2 = english ? "Paused" : "已暂停";
        } else {
          status2 = english ? "Make time for what matters" : "给重要的事留出时间";
        }
        views.setTextViewText(R.id.widget_status, status2);
        // Pause, resume or start apply only to countdowns outside recovery and not complete; start
        // also needs a real taskId. Every other case opens the focus screen with action "focus".
        String focusAction = "focus";
        if (!countUp && !EqualityHelper.areEqual(state, "recovery") && !complete) {
          if (EqualityHelper.areEqual(state, "running")) {
            focusAction = "focus_pause";
          } else if (EqualityHelper.areEqual(state, "paused")) {
            focusAction = "focus_resume";
          } else if (!focus.isNull("taskId") && !TextHelper.isBlank(focus.optString("taskId"))) {
            focusAction = "focus_start";
          }
        }
        String primaryText;
        switch (focusAction) {
          case "focus_pause":
            primaryText = english ? "Pause" : "暂停";
            break;
          case "focus_resume":
            primaryText = english ? "Resume" : "继续";
            break;
          case "focus_start":
            primaryText = english ? "Start focus" : "开始专注";
            break;
          default:
            primaryText = english ? "Open focus" : "打开专注";
            break;
        }
        views.setTextViewText(R.id.widget_primary, primaryText);
        // "null" and blank ids become null so createActionIntent leaves those extras out.
        String taskId = focus.optString("taskId");
        if (EqualityHelper.areEqual(taskId, "null") || TextHelper.isBlank(taskId)) {
          taskId = null;
        }
        String sessionId = focus.optString("sessionId");
        if (EqualityHelper.areEqual(sessionId, "null") || TextHelper.isBlank(sessionId)) {
          sessionId = null;
        }
        views.setOnClickPendingIntent(
          R.id.widget_primary,
          createActionIntent(context, focusAction, taskId, sessionId)
        );
        return views;
      }
      // The shown date follows the device locale, unlike the ROOT-locale string used for the today
      // check.
      views.setTextViewText(
        R.id.widget_date,
        new SimpleDateFormat(english ? "MMM d" : "M月d日", Locale.getDefault()).format(
          new Date()
        )
      );
      views.setOnClickPendingIntent(
        R.id.widget_add,
        createActionIntentForTask(
          context,
          kind.equals("calendar") ? "calendar_add" : "capture",
          null,
          12
        )
      );
      views.setContentDescription(R.id.widget_add, english ? "Add task" : "添加任务");
      if (kind.equals("matrix")) {
        // A stale snapshot yields no matrix, so all four quadrants show 0 tasks and no rows.
        final JSONArray matrix = today ? data.optJSONArray("matrix") : null;
        final int[] quadrantIds = {R.id.widget_q1, R.id.widget_q2, R.id.widget_q3, R.id.widget_q4};
        final int[] countIds = {R.id.widget_count1, R.id.widget_count2, R.id.widget_count3, R.id.widget_count4};
        final int[] rowsIds = {R.id.widget_rows1, R.id.widget_rows2, R.id.widget_rows3, R.id.widget_rows4};
        final String[] zhLabels = {"重要 · 紧急", "重要 · 不紧急", "不重要 · 紧急", "不重要 · 不紧急"};
        final String[] enLabels = {"Important · Urgent", "Important · Not urgent", "Not important · Urgent", "Neither"};
        for (int quadrantIndex = 0; quadrantIndex < 4; quadrantIndex++) {
          final JSONObject quadrantData = matrix != null ? matrix.optJSONObject(quadrantIndex) : null;
          views.setTextViewText(quadrantIds[quadrantIndex], english ? enLabels[quadrantIndex] : zhLabels[quadrantIndex]);
          views.setTextColor(quadrantIds[quadrantIndex], QuickCardWidget.accentColors[quadrantIndex]);
          final int count = quadrantData != null ? quadrantData.optInt("count") : 0;
          views.setTextViewText(
            countIds[quadrantIndex],
            english ? count + " tasks" : count + " 件事"
          );
          views.setOnClickPendingIntent(
            quadrantIds[quadrantIndex],
            createActionIntentForTask(context, "matrix_" + (quadrantIndex + 1), null, 12)
          );
          // The row container is emptied before the rows for this update are added.
          views.removeAllViews(rowsIds[quadrantIndex]);
          final JSONArray tasks = quadrantData != null ? quadrantData.optJSONArray("tasks") : null;
          // At most two tasks are shown per quadrant, whatever the count says.
          final int taskCount = Math.min(tasks != null ? tasks.length() : 0, 2);
          for (int taskIndex = 0; taskIndex < taskCount; taskIndex++) {
            views.addView(
              rowsIds[quadrantIndex],
              buildTaskRow(context, tasks.getJSONObject(taskIndex), english, true)
            );
          }
        }
        return views;
      }
      final boolean calendar = kind.equals("calendar");
      // A calendarLocked snapshot replaces the list with a sign-in message, and the empty text,
      // primary button and add button all open the calendar.
      if (calendar && data.optBoolean("calendarLocked", false)) {
        views.setTextViewText(
          R.id.widget_summary,
          english ? "Calendar requires an email account" : "日历需要邮箱账号"
        );
        views.removeAllViews(R.id.widget_rows);
        views.setViewVisibility(R.id.widget_empty, 0);
        views.setTextViewText(
          R.id.widget_empty,
          english ? "Sign up or sign in to use Calendar" : "注册或登录后使用日历"
        );
        views.setTextViewText(R.id.widget_primary, english ? "Email sign in" : "邮箱登录");
        views.setOnClickPendingIntent(
          R.id.widget_empty,
          createActionIntentForTask(context, "calendar", null, 12)
        );
        views.setOnClickPendingIntent(
          R.id.widget_primary,
          createActionIntentForTask(context, "calendar", null, 12)
        );
        views.setOnClickPendingIntent(
          R.id.widget_add,
          createActionIntentForTask(context, "calendar", null, 12)
        );
        return views;
      }
      // Non-calendar kinds read widgetTasks and fall back to tasks when that array is absent.
      JSONArray items;
      if (!today) {
        items = null;
      } else if (calendar) {
        items = data.optJSONArray("calendarTasks");
      } else {
        items = data.optJSONArray("widgetTasks");
        if (items == null) {
          items = data.optJSONArray("tasks");
        }
      }
      // The summary shows the snapshot's count, which can exceed the rows drawn; a missing count
      // shows 0.
      final int target = !today ? 0 : data.optInt(calendar ? "calendarCount" : "count");
      views.setTextViewText(
        R.id.widget_summary,
        english
          ? target + " " + (calendar ? "planned tasks" : "tasks")
          : target + " 项" + (calendar ? "安排" : "待办")
      );
      views.removeAllViews(R.id.widget_rows);
      // Rows are capped by the height-based limit, e.g. five items on a 2-row widget draw two.
      final int taskLimit = Math.min(items != null ? items.length() : 0, rows);
      for (int index = 0; index < taskLimit; index++) {
        RemoteViews row;
        final JSONObject item = items.getJSONObject(index);
        if (calendar) {
          String timeText;
          row = new RemoteViews(context.getPackageName(), R.layout.widget_schedule_row);
          row.setTextViewText(R.id.widget_task_title, item.optString("title"));
          // isNull is true for a missing key as well as a JSON null, so both read "Any time".
          if (item.isNull("startMinute")) {
            timeText = english ? "Any time" : "未设时间";
          } else {
            final int startMinute = item.optInt("startMinute");
            // Minutes since midnight become HH:mm, e.g. 540 gives 09:00 and 1200 gives 20:00.
            timeText = String.format(Locale.ROOT, "%02d:%02d", startMinute / 60, startMinute % 60);
          }
          row.setTextViewText(R.id.widget_task_time, timeText);
          row.setOnClickPendingIntent(
            R.id.widget_task_row,
            createActionIntentForTask(context, "task", item.optString("id"), 8)
          );
        } else {
          row = buildTaskRow(context, item, english, false);
        }
        views.addView(R.id.widget_rows, row);
      }
      // The empty message is visible only when there are no items, including every stale-date
      // case.
      views.setViewVisibility(
        R.id.widget_empty,
        items != null && items.length() != 0 ? 8 : 0
      );
      views.setTextViewText(
        R.id.widget_empty,
        !today
          ? (english ? "Open Matters to refresh today" : "打开要事，更新今天的内容")
          : (english ? "Make time for what matters" : "给重要的事，留出时间")
      );
      views.setOnClickPendingIntent(
        R.id.widget_empty,
        createActionIntentForTask(
          context,
          calendar ? "calendar" : "today",
          null,
          12
        )
      );
      views.setTextViewText(
        R.id.widget_primary,
        calendar ? (english ? "+ Plan today's schedule" : "＋ 安排今天的日程") : (english ? "+ Capture a task or idea" : "＋ 记下任务或想法")
      );
      views.setOnClickPendingIntent(
        R.id.widget_primary,
        createActionIntentForTask(
          context,
          calendar ? "calendar_add" : "capture",
          null,
          12
        )
      );
      return views;
    } catch (Throwable thrown) {
      // Catching Throwable here lets JSONException from getJSONObject escape without a throws
      // clause; the method never returns normally from this branch.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
