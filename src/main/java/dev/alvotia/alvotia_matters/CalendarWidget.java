/*
 * Widget provider on the shared base, keyed "calendar" in QuickCardWidget.widgetClasses.
 */
package dev.alvotia.alvotia_matters;

import unnamed.WidgetProviderBase;

public final class CalendarWidget extends WidgetProviderBase {

    public CalendarWidget() {
        super("calendar");
    }
}
