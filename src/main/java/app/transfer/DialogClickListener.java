/*
 * "Google Play" button of the event detail view's "app not installed" dialogs (EventDetailFragment):
 * opens the store page of the missing search app, kind 0 SeriesMate, kind 1 MovieMate.
 */
package app.transfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DreamFragment fragment;
    public final int mode;

    public DialogClickListener(DreamFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String packageName = mode == 0 ? "com.tgomews.seriesmate" : "com.moviematepro";
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            // no store app
        }
    }
}
