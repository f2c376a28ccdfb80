/*
 * Lists every bouquet of the current profile as a checkbox, with checked meaning excluded,
 * followed by "all" and "exclude none" entries that set all boxes at once. Checkbox state lives
 * only in the checkBoxes map, keyed by bouquet ID, until onDestroyView writes the checked IDs back
 * to "excluded_bouquets". It then compares a concatenation of sorted IDs taken at creation with
 * one taken at close. Only when the two differ does it reset recommendation setup, clear the main
 * fragment's refresh time and request an activity restart.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExcludedBouquetsFragment extends BaseSettingsFragment {
    /**
     * Bouquets loaded in onCreatePreferences for the profile returned by getProfileIdIfOther; they
     * are the source of the checkboxes.
     */
    public CopyOnWriteArrayList<Bouquet> bouquets;
    /**
     * Maps bouquet ID to its CheckBoxPreference; the select-all and clear-all listeners iterate
     * over it, and onDestroyView reads it to build the saved set.
     */
    public final HashMap checkBoxes = new HashMap();
    /**
     * Stored excluded IDs, sorted and joined with no separator, as read when the screen was built;
     * onDestroyView compares its own string with this one.
     */
    public String initialSelection = "";

    @Override
    public final void resetDefaults() {
        AppPreferences.init(getActivity()).removeKey("excluded_bouquets");
		Intent intent = new Intent(getActivity(), SettingsMultiActivity.class);
		intent.putExtra("multi", "bouquet");
		getActivity().startActivity(intent);
		getActivity().finish();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context preferenceContext = getPreferenceManager().getContext();

        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        // A screen left over from an earlier call is emptied rather than replaced, so a rebuild
        // does not add duplicate checkboxes.
        if (preferenceScreen == null) {
            preferenceScreen = this.getPreferenceManager().createPreferenceScreen(preferenceContext);
            this.setPreferenceScreen(preferenceScreen);
        } else {
            preferenceScreen.removeAll();
        }

        super.onCreatePreferences(savedInstanceState, rootKey);

        // The TreeSet sorts the IDs. For example, a stored set {"b2", "a1"} gives "a1b2", the same
        // order the TreeMap in onDestroyView produces.
        for (String bouquet1 : new TreeSet<>((Set<String>) AppPreferences.getInstance().getStringSet2("excluded_bouquets", new HashSet<>()))) {
            initialSelection = new StringBuilder().append(initialSelection).append(bouquet1).toString();
        }

        preferenceScreen.setTitle(R.string.excluded_bouquets_title);

        bouquets = (CopyOnWriteArrayList<Bouquet>) AppUtils.getInstance(getActivity()).getBouquets(AppPreferences.init(getActivity()).getProfileIdIfOther(), true, true, false);
        // Clearing first keeps checkboxes from an earlier build out of the map. A duplicate
        // bouquet ID would replace the earlier map entry, but both boxes would still be added to
        // the screen.
        checkBoxes.clear();
        Set<String> disabled = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "excluded_bouquets");
        for (Bouquet b : bouquets) {
            CheckBoxPreference cb = new CheckBoxPreference(preferenceContext);
            cb.setTitle(b.bouquetName);
            // A box starts checked when its bouquet ID is in the stored excluded set.
            cb.setChecked(disabled.contains(b.bouquetId));
            checkBoxes.put(b.bouquetId, cb);
            preferenceScreen.addPreference(cb);
        }

        Preference dummy = new Preference(preferenceContext);
        dummy.setTitle(getString(R.string.all));
        dummy.setOnPreferenceClickListener(new SelectAllClickListener2(this));
        preferenceScreen.addPreference(dummy);

        dummy = new Preference(preferenceContext);
        dummy.setTitle(getString(R.string.excludenone));
        dummy.setOnPreferenceClickListener(new ClearAllClickListener(this));
        preferenceScreen.addPreference(dummy);

        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public void onDestroyView() {
        String finalSelection = "";
        Set<String> excluded = new HashSet<>();
        // Copying into a TreeMap visits IDs in sorted order, so finalSelection is built the same
        // way as initialSelection. With "a1b2" stored and b2 unchecked, the result is "a1", which
        // differs and triggers the restart.
        for (Map.Entry<String, CheckBoxPreference> entry : new TreeMap<>((HashMap<String, CheckBoxPreference>) checkBoxes).entrySet()) {
            if (entry.getValue().isChecked()) {
                excluded.add(entry.getKey());
                finalSelection = finalSelection + entry.getKey();
            }
        }

        // The set is written on every close, even when nothing changed. A stored ID with no
        // bouquet in the current list is absent from the map, so it is dropped here and the
        // strings then differ.
        AppPreferences.getInstance().setStringSet("excluded_bouquets", excluded);
        AppUtils.getInstance(getActivity()).updateBouquets();

        // Only a real change resets the recommendation flag, clears MainFragmentTV.lastRefreshTime
        // and sends "RESTART_ACTIVITY", so closing the screen without edits costs no restart.
        if (!initialSelection.equals(finalSelection)) {
            AppPreferences.init(getActivity()).setBoolean("recommendations_setup_new3", false);
            MainFragmentTV.lastRefreshTime = null;
            AppUtils.getInstance(getActivity()).sendEvent(null, "RESTART_ACTIVITY");
        }

        super.onDestroyView();
    }
}
