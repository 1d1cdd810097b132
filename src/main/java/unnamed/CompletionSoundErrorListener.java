/*
 * A MediaPlayer error listener that hands cleanup to MainActivity.releaseMediaPlayer.
 */
package unnamed;

import android.media.MediaPlayer;

import dev.alvotia.alvotia_matters.MainActivity;

/** Releases the completion sound's player when it fails. */
public final class CompletionSoundErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;

    public CompletionSoundErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        activity.releaseMediaPlayer();
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // completion listener for the same failure.
        return true;
    }
}
