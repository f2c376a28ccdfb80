/*
 * Click on the recording profile of the Tvheadend timer editor (LocationDialog, kind 5): offers
 * the server's DVR configurations in a single-choice dialog with the timer's one preselected;
 * DialogClickHandler (its default kind, 24) keeps the chosen index and ActionClickListener (1) applies it on OK.
 */
package listener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.action.ActionClickListener;
import app.connection.DialogClickHandler;
import app.timer.edit.LocationDialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

import model.Channel2;

public final class ItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object value;
    public final int kind;

    public ItemClickListener(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        LocationDialog dialog = (LocationDialog) owner;
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Object config : AppUtils.getInstance(null).database.getDvrConfigs()) {
            keys.add(((Channel2) config).key);
            names.add(((Channel2) config).value);
        }
        dialog.selectedIndex = keys.indexOf(value);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getActivity(), AppUtils.getInstance(null).getDialogTheme());
        builder.setTitle(R.string.default_location_timer_title);
        builder.setSingleChoiceItems(names.toArray(new CharSequence[0]), dialog.selectedIndex, new DialogClickHandler(dialog, 24));
        builder.setPositiveButton(R.string.ok, new ActionClickListener(dialog, keys, names, 1));
        builder.setNegativeButton(R.string.cancel, null);
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }
}
