/*
 * Static helpers that take framework media objects typed as Object and cast them to read or set
 * the media URI.
 */
package app.voice;

import android.media.MediaDescription;
import android.net.Uri;

class MediaDescriptionHelper {
    /**
     * Throws ClassCastException if given anything but a MediaDescription.
     */
    public static Uri readMediaUri(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getMediaUri();
    }

    static class MediaDescriptionBuilderHelper {
        public static void writeMediaUri(
                Object mediaDescriptionBuilder, Uri mediaUri) {
            ((MediaDescription.Builder) mediaDescriptionBuilder)
                    .setMediaUri(mediaUri);
        }
    }
}
