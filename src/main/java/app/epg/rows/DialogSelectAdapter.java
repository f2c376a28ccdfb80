/*
 * Lists bouquet names with dialog_select_item and starts loading them in its constructor: a kind 0
 * BackgroundTask runs on executor 0 and fills keys with names and entries with the matching
 * Bouquet objects.
 */
package app.epg.rows;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;

import java.util.ArrayList;

public final class DialogSelectAdapter extends ArrayAdapter {
    public final ArrayList entries;

    public final ArrayList keys;

    public DialogSelectAdapter(Context context) {
        super(context, R.layout.dialog_select_item);

        ArrayList arrayList = new ArrayList();
        this.entries = arrayList;

        ArrayList arrayList1 = new ArrayList();
        this.keys = arrayList1;
        (new BackgroundTask(this, getContext())).executeOnExecutor(AppUtils.getController(getContext()).getExecutor(0), new Void[0]);
    }
}
