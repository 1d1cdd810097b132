/*
 * Provider for the "today" quick card, plus static tables shared with MainActivity and the other
 * widgets. The enabled flag is written by the quick channel's updateQuickCards. widgetClasses maps
 * all five widget keys to their provider classes in insertion order. accentColors holds four
 * colours, and knownActions lists the recognised quick action names, including "task_complete".
 */
package dev.alvotia.alvotia_matters;

import android.graphics.Color;

import java.util.LinkedHashMap;
import java.util.Set;

import unnamed.CommonUtils;
import unnamed.KeyValue;
import unnamed.MapBuilder;
import unnamed.WidgetProviderBase;

public final class QuickCardWidget extends WidgetProviderBase {

    /**
     * volatile, so a write from the quick channel handler is visible to readers on other threads.
     */
    public static volatile boolean enabled = true;

    public QuickCardWidget() {
        super("today");
    }

    public static final LinkedHashMap<String, Class<? extends WidgetProviderBase>> widgetClasses;

    static {
        KeyValue[] entries = {
                new KeyValue("today", QuickCardWidget.class),
                new KeyValue("matrix", MatrixWidget.class),
                new KeyValue("calendar", CalendarWidget.class),
                new KeyValue("focus", FocusWidget.class),
                new KeyValue("capture", CaptureWidget.class)
        };
        // Capacity is sized for five entries, and LinkedHashMap keeps the order listed above when
        // iterated.
        LinkedHashMap<String, Class<? extends WidgetProviderBase>> map = new LinkedHashMap<>(MapBuilder.capacityFor(5));
        MapBuilder.putPairs(map, entries);
        widgetClasses = map;
    }

    public static final int[] accentColors = {
            Color.rgb(0xFA, 0x53, 0x6F),
            Color.rgb(0xFF, 0xA5, 0x19),
            Color.rgb(0x67, 0x6D, 0xF5),
            Color.rgb(0x13, 0xB9, 0x9D),
    };

    public static final Set<String> knownActions = CommonUtils.setOf(new String[]{
            "today",
            "capture",
            "task",
            "calendar",
            "calendar_add",
            "matrix",
            "matrix_1",
            "matrix_2",
            "matrix_3",
            "matrix_4",
            "focus",
            "task_complete",
            "focus_start",
            "focus_pause",
            "focus_resume"
    });
}
