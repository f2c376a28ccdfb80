/*
 * Starts the bouquet limit check for live channels, or explains with a dialog that the required TV
 * app is missing.
 */
package settings;

import androidx.preference.Preference;

import app.AppUtils;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class LiveChannelsListener implements Preference.OnPreferenceClickListener {
    public final LiveChannelsFragment fragment;

    public LiveChannelsListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (AppUtils.from(this.fragment.getActivity()).isPackageInstalled("com.google.android.tv") && this.fragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.google.android.tv") != null) {
            this.fragment.checkBouquetLimit(true);
            return true;
        }
        // The dialog uses the close string for its button, and null is passed for its fourth
        // argument.
        DialogHelper.showWithResIds(this.fragment.getActivity(), R.string.live_channels_notinstalled_title, R.string.live_channels_notinstalled_msg, R.string.close, null);
        return true;
    }
}
