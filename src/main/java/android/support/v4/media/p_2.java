/*
 * Static wrappers that read and set a MediaDescription's media URI, kept as separate methods that
 * are not inlined.
 */
package android.support.v4.media;

import android.media.MediaDescription;
import android.net.Uri;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;

import decode.MediaUriHelper;

public abstract class p_2 {

    @DoNotInline
    @Nullable
    public static Uri a(MediaDescription description) { return description.getMediaUri();
    }

    @DoNotInline
    public static void b(MediaDescription.Builder builder, @Nullable Uri uri) {
        MediaUriHelper.setMediaUri(builder, uri);
    }

}
