/*
 * The ResultCallback for one launch action that was sent to the engine, bound to the activity that
 * holds that action.
 */
package unnamed;

import java.util.Map;

import dev.alvotia.alvotia_matters.MainActivity;

/**
 * The engine's answer to "activate": success means the engine took the action, so it is no longer
 * kept for "launchAction". An error or notImplemented leaves it in place.
 */
public final class ChannelResult implements ResultCallback {
    public final MainActivity activity;
    public final Map action;

    public ChannelResult(MainActivity activity, Map action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void success(Object result) {
        // The check compares identity, so if a newer action has replaced lastIntentExtras since
        // this one was sent, the newer one stays and only this exact map is cleared.
        if (activity.lastIntentExtras == action) {
            activity.lastIntentExtras = null;
        }
    }

    @Override
    public void error(String code, String message, Object details) {
    }

    @Override
    public void notImplemented() {
    }
}
