/*
 * Writes an object, which must be an android.media.MediaMetadata, into a Parcel by casting it and
 * delegating.
 */
package app.voice;

import android.media.MediaMetadata;
import android.os.Parcel;

class MediaMetadataApi {
    MediaMetadataApi() {
    }

    public static void writeToParcel(Object obj, Parcel dest, int flags) {
        ((MediaMetadata) obj).writeToParcel(dest, flags);
    }
}
