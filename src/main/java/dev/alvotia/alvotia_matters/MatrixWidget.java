package dev.alvotia.alvotia_matters;

import unnamed.WidgetProviderBase;

/**
 * Registers under the key "matrix", the same key used in QuickCardWidget.widgetClasses.
 */
public final class MatrixWidget extends WidgetProviderBase {

    public MatrixWidget() {
        super("matrix");
    }
}
