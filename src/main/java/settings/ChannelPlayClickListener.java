/*
 * Handles a click on a settings entry by opening the channel list in the activity's main frame.
 * The list is opened on the first bouquet's name, with TVVideoActivity.currentChannel as the
 * channel. The owning fragment is kept only to reach its activity, and the click is always
 * reported as handled.
 */
package settings;

import androidx.preference.Preference;

import app.AppUtils;
import app.connection.FragmentNavigator;
import app.epg.Bouquet;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ChannelPlayClickListener implements Preference.OnPreferenceClickListener
{

    public final AdvancedSettingsFragment owner;

    public ChannelPlayClickListener(AdvancedSettingsFragment owner)
    {
        this.owner = owner;
    }

    /**
     * Called when a preference is clicked.
     *
     * @param preference The preference that was clicked.
     * @return True if the click was handled.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        FragmentNavigator navigator = FragmentNavigator.getInstance();
        AdvancedSettingsFragment owner = this.owner;
        // Only the first bouquet is used, so getBouquets() must hold at least one entry or get(0)
        // fails. The boolean flags follow showChannelList's own parameter order.
        navigator.showChannelList(owner.getActivity(), owner.getActivity().findViewById(R.id.main_frame).getId(), false, ((Bouquet) AppUtils.getInstance(owner.getActivity()).getBouquets().get(0)).bouquetName, true, false, true, false, TVVideoActivity.currentChannel);
        return true;
    }
}
