/*
 * Runs verifyDownloadedApk on the calling thread, then hands call, callback and the install flag
 * to UpdateInstaller.launchInstall.
 */
package unnamed;

/**
 * Checks the downloaded update on the installer's executor, then goes on to launchInstall on the
 * main thread. A failed check ends the install with an error carrying the check's message.
 */
public final class InstallTask implements Runnable {
    public final UpdateInstaller installer;
    public final ChannelCall call;
    public final ResultCallback callback;
    public final boolean install;

    public InstallTask(UpdateInstaller installer, ChannelCall call, ResultCallback callback, boolean install) {
        this.installer = installer;
        this.call = call;
        this.callback = callback;
        this.install = install;
    }

    @Override
    public void run() {
        try {
            installer.verifyDownloadedApk(call);
        } catch (Exception e) {
            installer.activity.runOnUiThread(() -> {
                // installInProgress is reset on the UI thread before the error is sent, so a new
                // install can begin as soon as the caller hears of the failure; the error's
                // message may be null.
                installer.installInProgress = false;
                callback.error("UPDATE_INVALID", e.getMessage(), null);
            });
            return;
        }
        installer.activity.runOnUiThread(() -> UpdateInstaller.launchInstall(installer, call, callback, install));
    }
}
