/*
 * Opens the app store from a preference click by launching the store package's own launch intent.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

public final class OpenPlayStoreListener implements Preference.OnPreferenceClickListener {
    public final LiveChannelsFragment fragment;

    public OpenPlayStoreListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        try {
            Intent browserIntent = this.fragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.android.vending");
            browserIntent.setPackage("com.android.vending");
            this.fragment.startActivity(browserIntent);
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
