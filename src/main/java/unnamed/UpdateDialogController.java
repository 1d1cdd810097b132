/*
 * Holds the activity, the listener and a dialog reference slot for an update dialog.
 */
package unnamed;

import android.app.Activity;

public final class UpdateDialogController {
    public final Activity activity;
    public DialogRef dialogHolder;
    public final ControllerListener listener;

    public UpdateDialogController(Activity activity, ControllerConfig config, ControllerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
