/*
 * Base for the timer editing fragments. Subclasses get the user's choices through two callbacks,
 * onBouquetSelected and onPathSelected. It provides a view lookup on the content view, a helper
 * that turns a full recording path into one relative to the base path, and a themed dialog that
 * lists the services of a bouquet.
 */
package app.timer.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.DialogActionListener2;
import app.connection.DialogClickHandler;
import app.epg.Bouquet;
import app.epg.PathHelper;
import app.epg.Service2;
import app.epg.rows.BouquetListAdapter;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public abstract class BaseTimerFragment extends DreamFragment {
    public int selectedIndex;

    public abstract void onBouquetSelected(Service2 service2);

    public abstract void onPathSelected(String str);

    /**
     * Looks inside getContentView(), so it returns null if the id is not in that layout.
     */
    public TextView findTextView(int i) {
        return (TextView) getContentView().findViewById(i);
    }

    /**
     * Both paths get a trailing slash before the base path is stripped from the front. One
     * trailing slash is then removed from the result, so "series/" becomes "series". A null input
     * is returned as null.
     */
    public static String normalizePath(String str) {
        if (str != null) {
            str = PathHelper.stripPrefix(PathHelper.withSlash(str, true), PathHelper.withSlash(AppUtils.getInstance((Context) null).getBasePath(true), true), (String) null);
        }
        if (str == null || !str.endsWith("/")) {
            return str;
        }
        return str.substring(0, str.length() - 1);
    }

    public final void showBouquetDialog(Bouquet bouquet) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppUtils.getInstance((Context) null).getDialogTheme());
        builder.setTitle(R.string.service2);
        BouquetListAdapter bouquetListAdapter = new BouquetListAdapter(bouquet);
        // Row taps go to DialogActionListener2 with code 20, and the neutral change-bouquet button
        // goes to DialogClickHandler with code 21. Both receive this fragment. The cancel button
        // has no listener and only closes the dialog.
        builder.setAdapter(bouquetListAdapter, new DialogActionListener2(this, bouquetListAdapter, 20));
        builder.setNeutralButton(R.string.change_bouquet, new DialogClickHandler(this, 21));
        builder.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        Dialog create = builder.create();
        // If showing the dialog throws, the exception is swallowed and no dialog appears.
        try {
            create.show();
        } catch (Exception unused) {
        }
    }
}
