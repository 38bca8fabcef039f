package app.voice;

import android.media.session.PlaybackState;
import android.os.Bundle;

/**
 * Reads the extras of a PlaybackState that is passed as a plain Object.
 */

class PlaybackExtras {

    public static Bundle getExtras(Object state) {
        return ((PlaybackState) state).getExtras();
    }
}
