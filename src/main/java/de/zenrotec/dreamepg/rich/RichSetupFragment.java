/*
 * Setup screen for the TV input. It records the input id that the system passes in the launching
 * intent and fills the inherited channel-scan layout with the app name, a loading-EPG message and
 * a cancel label. The id is kept in a static cache and under the preference key inputid, so other
 * classes can resolve it later through getInputId.
 */
package de.zenrotec.dreamepg.rich;

import app.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.tv.TvInputInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import tvinput.ScanFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.connection.AppPreferences;

public class RichSetupFragment extends ScanFragment {

    public static String cachedInputId;
    public String inputId = null;
    public boolean inputChecked;

    /**
     * Looks in order at the static cache, the stored preference, and then the
     * TvInputInfo.EXTRA_INPUT_ID extra of the intent when the context is an Activity. Once
     * cachedInputId is set, later calls return it without looking again, and an exception leaves
     * the cache as it was.
     */
    public static String getInputId(Context context) {
        try {
            if (cachedInputId == null && context != null)
                cachedInputId = AppPreferences.init(context).getStringWithDefault("inputid", null);
            if (cachedInputId == null && context != null && context instanceof Activity)
                cachedInputId = ((Activity) context).getIntent().getStringExtra(TvInputInfo.EXTRA_INPUT_ID);
        } catch (Exception ex) {
        }
        return cachedInputId;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Replaces both the stored preference and the static cache with this intent's value,
            // so a newer setup launch wins over an id cached earlier. If this throws, for example
            // with no attached activity, inputId stays null and the cache is untouched.
            inputId = getActivity().getIntent().getStringExtra(TvInputInfo.EXTRA_INPUT_ID);
            AppPreferences.init(getActivity()).setString("inputid", inputId);

            AppUtils.log("LIVECHANNELS: Input ID = " + inputId, false, false, false);
            cachedInputId = inputId;
        } catch (Exception ex) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super is returned unchanged; the lines below only adjust inherited view
        // fields, tinting the setup layout and showing the progress view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int color = ContextCompat.getColor(
                getActivity(), R.color.tv_brand_blue_lighter_trans);
        rootView.findViewById(R.id.channel_setup_layout)
             .setBackgroundColor(color);

        // setup screen icon
        Drawable icon = getResources().getDrawable(2131230852);
        iconView.setImageDrawable(icon);
        progressView.setVisibility(View.VISIBLE);

        //  Put up a message to let the user know what's going on.
        String inputLabel = getString(R.string.app_name);
        titleView.setText(inputLabel);

        String display = getString(R.string.load_epg_data);
        statusView.setText(display);

        String display2 = getString(R.string.cancel);
        cancelButton.setText(display2);

        return view;
    }
}
