/*
 * Static adapters that let callers work with android.media.MediaDescription and its Builder
 * through plain Object references. Each method casts its argument and delegates one call, so
 * passing any other type throws ClassCastException. A description is made by calling newBuilder,
 * then any setters on that same object, then build. The parcel methods write or read one
 * description.
 */
package app.voice;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

class MediaDescriptionApi {
    MediaDescriptionApi() {
    }

    /**
     * The getters read fields of an existing MediaDescription; a field that was never set comes
     * back null.
     */
    public static String getMediaId(Object obj) {
        return ((MediaDescription) obj).getMediaId();
    }

    public static CharSequence getTitle(Object obj) {
        return ((MediaDescription) obj).getTitle();
    }

    public static CharSequence getSubtitle(Object obj) {
        return ((MediaDescription) obj).getSubtitle();
    }

    public static CharSequence getDescription(Object obj) {
        return ((MediaDescription) obj).getDescription();
    }

    public static Bitmap getIconBitmap(Object obj) {
        return ((MediaDescription) obj).getIconBitmap();
    }

    public static Uri getIconUri(Object obj) {
        return ((MediaDescription) obj).getIconUri();
    }

    public static Bundle getExtras(Object obj) {
        return ((MediaDescription) obj).getExtras();
    }

    /**
     * Pairs with createFromParcel, which rebuilds a description through MediaDescription.CREATOR
     * from what this method writes.
     */
    public static void writeToParcel(Object obj, Parcel dest, int flags) {
        ((MediaDescription) obj).writeToParcel(dest, flags);
    }

    public static Object createFromParcel(Parcel in) {
        return MediaDescription.CREATOR.createFromParcel(in);
    }

    static class Builder {
        Builder() {
        }

        /**
         * Returns a fresh builder typed as Object; keep the same reference for the setters and for
         * build.
         */
        public static Object newBuilder() {
            return new MediaDescription.Builder();
        }

        public static void setMediaId(Object builderObj, String mediaId) {
            ((MediaDescription.Builder) builderObj).setMediaId(mediaId);
        }

        public static void setTitle(Object builderObj, CharSequence title) {
            ((MediaDescription.Builder) builderObj).setTitle(title);
        }

        public static void setSubtitle(Object builderObj, CharSequence subtitle) {
            ((MediaDescription.Builder) builderObj).setSubtitle(subtitle);
        }

        public static void setDescription(Object builderObj, CharSequence description) {
            ((MediaDescription.Builder) builderObj).setDescription(description);
        }

        public static void setIconBitmap(Object builderObj, Bitmap icon) {
            ((MediaDescription.Builder) builderObj).setIconBitmap(icon);
        }

        public static void setIconUri(Object builderObj, Uri iconUri) {
            ((MediaDescription.Builder) builderObj).setIconUri(iconUri);
        }

        public static void setExtras(Object builderObj, Bundle extras) {
            ((MediaDescription.Builder) builderObj).setExtras(extras);
        }

        /**
         * Produces the MediaDescription from the values set so far; fields left unset stay null.
         */
        public static Object build(Object builderObj) {
            return ((MediaDescription.Builder) builderObj).build();
        }
    }
}
