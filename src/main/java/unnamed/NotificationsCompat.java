/*
 * Holds a NotificationManagerCompat, obtained once from the given context at construction.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationsCompat {
    public final NotificationManagerCompat manager;

    public NotificationsCompat(Context context) {
        this.manager = NotificationManagerCompat.from(context);
    }
}
