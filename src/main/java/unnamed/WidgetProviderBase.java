/*
 * An AppWidgetProvider base whose subclasses only choose a kind string; both the periodic update
 * and a change of options redraw through QuickCardHelper.updateWidget with that kind.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

/** Renders each of its widgets through QuickCardHelper under its kind. */
public abstract class WidgetProviderBase extends AppWidgetProvider {
    public final String kind;

    protected WidgetProviderBase(String kind) {
        this.kind = kind;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        // Each widget id is redrawn on its own, and an empty array redraws nothing.
        for (int widgetId : widgetIds) {
            QuickCardHelper.updateWidget(context, manager, widgetId, kind);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle newOptions) {
        QuickCardHelper.updateWidget(context, manager, widgetId, kind);
    }
}
