/*
 * Widget provider on the shared base, keyed "capture" in QuickCardWidget.widgetClasses.
 */
package dev.alvotia.alvotia_matters;

import unnamed.WidgetProviderBase;

public final class CaptureWidget extends WidgetProviderBase {

    public CaptureWidget() {
        super("capture");
    }
}
