/*
 * A MediaPlayer completion listener that hands over to MainActivity.releaseMediaPlayer; after it
 * runs, the tests find completionPlayer null.
 */
package unnamed;

import android.media.MediaPlayer;

import dev.alvotia.alvotia_matters.MainActivity;

/** Releases the completion sound's player once it has played. */
public final class CompletionSoundListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public CompletionSoundListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        activity.releaseMediaPlayer();
    }
}
