/*
 * Opens the shared multi-select settings screen for choosing password-protected bouquets. It fills
 * ChannelSelectFragment's static fields with an ID/name pair for each bouquet of the current
 * profile, a title, the "protected_bqs" key and the PasswordProtectionFragment as callback, then
 * starts SettingsMultiActivity.
 */
package settings;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.NamePair;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProtectedBouquetsClickListener implements Preference.OnPreferenceClickListener {
    public final PasswordProtectionFragment fragment;

    public ProtectedBouquetsClickListener(PasswordProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Activity activity = fragment.getActivity();
        CopyOnWriteArrayList<Bouquet> bouquets = AppUtils.getInstance(activity).getBouquetsForProfile(AppPreferences.init(activity).getProfileIdIfOther());
        // The static fields carry the data instead of Intent extras, and all are set before the
        // activity starts. A new list replaces whatever an earlier caller left there.
        ChannelSelectFragment.channelList = new ArrayList<>();
        ChannelSelectFragment.title = activity.getString(R.string.check_password_protect_bouquets);
        ChannelSelectFragment.prefKey = "protected_bqs";
        ChannelSelectFragment.callback = fragment;
        for (Bouquet bouquet : bouquets) {
            ChannelSelectFragment.channelList.add(new NamePair(bouquet.bouquetId, bouquet.bouquetName));
        }

        Intent intent = new Intent(activity, SettingsMultiActivity.class);
        intent.putExtra("multi", "multi_select");
        activity.startActivity(intent);
        // Returning false reports the click as not consumed.
        return false;
    }
}
