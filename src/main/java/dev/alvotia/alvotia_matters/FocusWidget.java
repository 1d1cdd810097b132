/*
 * Widget provider on the shared base, keyed "focus" in QuickCardWidget.widgetClasses.
 */
package dev.alvotia.alvotia_matters;

import unnamed.WidgetProviderBase;

public final class FocusWidget extends WidgetProviderBase {

    public FocusWidget() {
        super("focus");
    }
}
