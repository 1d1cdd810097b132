/*
 * A Supplier that builds a new UpdateInstaller for the held activity on every get(), with no
 * caching of its own.
 */
package unnamed;

import android.app.Activity;

import java.util.function.Supplier;

public final class InstallerFactory implements Supplier<UpdateInstaller> {
    public final Activity activity;

    public InstallerFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public UpdateInstaller get() {
        return new UpdateInstaller(activity);
    }
}
