/*
 * Static accessors that take an Object holding a framework PlaybackState, or one of its custom
 * actions, cast it and return a single field. This lets callers hold these objects without naming
 * the framework type. Passing any other type throws ClassCastException.
 */
package app.voice;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

class PlaybackStateHelper {
    public static int readState(Object playbackState) {
        return ((PlaybackState) playbackState).getState();
    }

    public static long readPosition(Object playbackState) {
        return ((PlaybackState) playbackState).getPosition();
    }

    public static long readBufferedPosition(Object playbackState) {
        return ((PlaybackState) playbackState).getBufferedPosition();
    }

    public static float readPlaybackSpeed(Object playbackState) {
        return ((PlaybackState) playbackState).getPlaybackSpeed();
    }

    public static long readActions(Object playbackState) {
        return ((PlaybackState) playbackState).getActions();
    }

    public static CharSequence readErrorMessage(Object playbackState) {
        return ((PlaybackState) playbackState).getErrorMessage();
    }

    /**
     * Together with readPosition and readPlaybackSpeed, this lets a caller work out how far
     * playback has moved since the state was last updated.
     */
    public static long readLastPositionUpdateTime(Object playbackState) {
        return ((PlaybackState) playbackState).getLastPositionUpdateTime();
    }

    /**
     * The double cast through the raw List turns List<CustomAction> into List<Object> without
     * copying, so the elements stay CustomAction instances for CustomActionHelper to read.
     */
    public static List<Object> readCustomActions(Object playbackState) {
        return (List<Object>) (List)((PlaybackState) playbackState).getCustomActions();
    }

    public static long readActiveQueueItemId(Object playbackState) {
        return ((PlaybackState) playbackState).getActiveQueueItemId();
    }

    /**
     * Applies the same cast-and-read pattern to the elements returned by readCustomActions.
     */
    static final class CustomActionHelper {
        public static String readAction(Object customAction) {
            return ((PlaybackState.CustomAction) customAction).getAction();
        }

        public static CharSequence readName(Object customAction) {
            return ((PlaybackState.CustomAction) customAction).getName();
        }

        /**
         * Returns the icon as an int resource id.
         */
        public static int readIcon(Object customAction) {
            return ((PlaybackState.CustomAction) customAction).getIcon();
        }

        public static Bundle readExtras(Object customAction) {
            return ((PlaybackState.CustomAction) customAction).getExtras();
        }
    }
}
