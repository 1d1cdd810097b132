package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cross-platform UI engine's host activity, which can't be had here. It only runs
 * the engine's configure step and keeps the channels by name so the engine's side can reach them.
 */
public class HostActivity extends Activity {
    public final Map<String, PlatformChannel> channels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this configure step runs; no engine is started or passed in, unlike the engine's
        // activity.
        configureChannels();
    }

    /** The engine's configure step: the app creates its channels here. */
    protected void configureChannels() {
    }
}
