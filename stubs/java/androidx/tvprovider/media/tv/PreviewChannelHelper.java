/*
 * Stand-in for androidx.tvprovider's PreviewChannelHelper (the library is not served): publishes a
 * "watch next" program through the ContentResolver into TvContract.WatchNextPrograms.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

public final class PreviewChannelHelper {
    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    /** @return the new row's id, or -1 if the provider took nothing */
    public long publishWatchNextProgram(WatchNextProgram program) {
        Uri uri = context.getContentResolver().insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, program.toContentValues());
        return uri == null ? -1 : ContentUris.parseId(uri);
    }
}
