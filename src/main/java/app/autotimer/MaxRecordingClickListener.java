/*
 * On click, starts an input dialog for the maximum number of recordings. It creates an AlertDialog
 * builder with the dialog theme from AppUtils and the max-recording title, plus a new EditText for
 * the value. The editing fragment is kept in a final field set by the constructor.
 */
package app.autotimer;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class MaxRecordingClickListener  implements View.OnClickListener {

    public MaxRecordingClickListener(AutoTimerEditFragment fragment)
    {
        this.fragment = fragment;
    }

    public final AutoTimerEditFragment fragment;

    @Override
    public final void onClick(View view) {
        boolean dreamFlag = AutoTimerEditFragment.flag;
        final int theme = AppUtils.getInstance(null).getDialogTheme();

        final AlertDialog.Builder builder = new AlertDialog.Builder(null, theme);

        builder.setTitle(R.string.autotimer_maxrecording);

        final EditText input = new EditText(null);
        boolean flag = AutoTimerEditFragment.flag;
        throw null;
    }
}
