/*
 * Builds a Leanback preference screen in code for live channels, Watch Next and recommendations,
 * plus one checkbox for each bouquet of the current profile. onCreatePreferences loads the stored
 * values into the boolean fields and takes snapshots for later comparison. onDestroyView first
 * runs the several-bouquets check without launching anything, then saveSettings writes every field
 * and the checked bouquet IDs back. The snapshots decide whether recommendations are updated. An
 * empty selection asks RichChannelJobService to remove published channels. openGoogleTv shows a
 * one-time hint, and on later calls it saves and then launches an external package.
 */
package settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.AppUtils;
import app.connection.AppPreferences;
import app.dialog.ConfirmListener;
import app.epg.Bouquet;
import app.player.DialogHelper;
import app.tasks.BouquetLimitListener;
import app.tvstore.TvRecommendations;
import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiveChannelsFragment extends LeanbackPreferenceFragment
{
    public static final int DEFAULT_INDEX;
    /**
     * Maps bouquet ID to its checkbox. It is cleared and refilled by onCreatePreferences, and
     * saveSettings and checkBouquetLimit read the checked state from it.
     */
    public final HashMap<String, CheckBoxPreference> bouquetPreferences;
    /**
     * Built in onCreatePreferences by appending each stored live bouquet ID with no separator,
     * starting from the empty string set here.
     */
    public String bouquetIds;
    /**
     * Snapshot of the stored "live_bouquets" set taken at creation; saveSettings compares the new
     * selection with it.
     */
    public Set initialLiveBouquets;
    /**
     * Becomes true only when the several-bouquets dialog is shown on the way to openGoogleTv;
     * after that, checkBouquetLimit no longer shows the dialog.
     */
    public boolean maxBouquetsWarned;
    public boolean numbersOnly;
    public boolean liveSync;
    public boolean recommendations;
    public boolean watchNextService;
    public boolean watchNextMovie;
    public boolean ignoreProtected;
    /**
     * Values at creation of recommendations and hbbtvRecommendations; saveSettings updates
     * recommendations when either current value differs from these.
     */
    public boolean recommendationsInitial;
    public boolean hbbtvRecommendations;
    public boolean hbbtvRecommendationsInitial;

    /**
     * These defaults are overwritten in onCreatePreferences. hbbtvRecommendations stays false
     * unless the HbbTV checkbox is created, and in that case saveSettings stores false for
     * "hbbtv_recommendations".
     */
    public LiveChannelsFragment()
    {
        super();
        bouquetPreferences = new HashMap<>();
        bouquetIds = "";
        numbersOnly = true;
        liveSync = true;
        recommendations = true;
        watchNextService = true;
        watchNextMovie = true;
        ignoreProtected = true;
        recommendationsInitial = true;
        hbbtvRecommendations = false;
        hbbtvRecommendationsInitial = false;
    }

    /**
     * Writes every toggle field, then builds the live bouquet set from the checked boxes.
     * "channelsetup_complete" becomes true only when at least one bouquet is checked. A changed
     * bouquet set and a changed recommendation toggle each trigger
     * TvRecommendations.updateRecommendations independently.
     */
    public final void saveSettings()
    {
        AppPreferences.init(getActivity()).setBoolean("livechannel_numbersonly", numbersOnly);
        AppPreferences.init(getActivity()).setBoolean("livechannel_sync", liveSync);
        AppPreferences.init(getActivity()).setBoolean("recommendations", recommendations);
        AppPreferences.init(getActivity()).setBoolean("watchnext_service", watchNextService);
        AppPreferences.init(getActivity()).setBoolean("watchnext_movie", watchNextMovie);
        AppPreferences.init(getActivity()).setBoolean("watchnext_ignore_protected", ignoreProtected);
        AppPreferences.init(getActivity()).setBoolean("hbbtv_recommendations", hbbtvRecommendations);
        // Only IDs whose checkbox is checked are added, so unchecking a bouquet drops it from the
        // stored set.
        final Set<String> liveBouquets = new HashSet<>();
        for (Map.Entry<String, CheckBoxPreference> entry : bouquetPreferences.entrySet()) {
            if (entry.getValue().isChecked()) {
                liveBouquets.add(entry.getKey());
            }
        }

        AppPreferences.init(getActivity()).setBoolean("channelsetup_complete", liveBouquets.size() > 0);
        AppPreferences.init(getActivity()).setStringSet("live_bouquets", liveBouquets);

        // Set equality ignores order, so reselecting the same bouquets causes no update. If
        // initialLiveBouquets is null, equals returns false and the update runs.
        if (!liveBouquets.equals(initialLiveBouquets))
        {
            TvRecommendations.updateRecommendations(getActivity());
        }

        if (liveBouquets.size() == 0)
        {
            // No bouquet selected anymore: let the job service remove the published channels
            Activity activity = getActivity();
            // Removal is requested only where AppUtils reports live channel support.
            // REMOVE_CHANNELS is stored before the sync request, so it is already set when the job
            // is asked to run.
            if (AppUtils.getInstance(activity).supportsLiveChannels())
            {
                AppUtils.log("Reset live channels", false, false, false);
                AppPreferences.init(activity).setBoolean("REMOVE_CHANNELS", true);
                RichChannelJobService.requestImmediateSync(activity, RichSetupFragment.getInputId(activity), new ComponentName(activity, RichChannelJobService.class));
            }
        }

        // The initial values were captured in onCreatePreferences. hbbtvRecommendationsInitial
        // stays false when the HbbTV row was not shown, and hbbtvRecommendations is then false
        // too, so that row alone does not trigger an update.
        if (recommendationsInitial != recommendations || hbbtvRecommendationsInitial != hbbtvRecommendations)
        {
            TvRecommendations.updateRecommendations(getActivity());
        }
    }

    /**
     * The first call only stores "livechannel_hint_shown" and shows the setup dialog, handing this
     * fragment to a ConfirmListener. Later calls save settings first, so the selection is stored
     * before another app takes the foreground.
     */
    public final void openGoogleTv()
    {
        if (!AppPreferences.init(getActivity()).getBoolean2("livechannel_hint_shown", false))
        {
            AppPreferences.init(getActivity()).setBoolean("livechannel_hint_shown", true);
            DialogHelper.showWithResIds(getActivity(), R.string.live_channels_setup_title, R.string.live_channels_setup_msg, R.string.close, new ConfirmListener(this, 2));
        }
        else
        {
            saveSettings();
            // If the package has no launch intent, getLaunchIntentForPackage returns null and
            // setPackage throws. The catch then leaves the user on this screen.
            try
            {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.google.android.tv");
                intent.setPackage("com.google.android.tv");
                startActivity(intent);
            }
            catch (Exception ignored) { }
        }
    }

    /**
     * Counts the checked bouquet boxes. With more than one and no earlier warning, it shows the
     * limit dialog and passes the openGoogleTv flag to BouquetLimitListener; otherwise it opens
     * directly when asked. Example with two bouquets checked: a first call with true shows the
     * dialog and sets maxBouquetsWarned, and a second call with true goes straight to
     * openGoogleTv.
     */
    public final void checkBouquetLimit(boolean openGoogleTv)
    {
        int count = 0;
        for (Map.Entry<String, CheckBoxPreference> entry : bouquetPreferences.entrySet()) {
            if (entry.getValue().isChecked()) {
                count++;
            }
        }

        if (count > 1 && !maxBouquetsWarned)
        {
            // With openGoogleTv false the flag stays false, so a dialog shown from onDestroyView
            // does not suppress the warning for a later open request.
            maxBouquetsWarned = openGoogleTv;
            DialogHelper.showWithResIds(getActivity(), R.string.live_channels_maxbqs_title, R.string.live_channels_maxbqs_msg, R.string.close, new BouquetLimitListener(this, openGoogleTv));
        }
        else if (openGoogleTv)
        {
            openGoogleTv();
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // An existing screen is cleared and reused, so rebuilding does not add the entries twice.
        if (preferenceScreen == null)
        {
            preferenceScreen = getPreferenceManager().createPreferenceScreen(context);
            setPreferenceScreen(preferenceScreen);
        }
        else
        {
            preferenceScreen.removeAll();
        }

        // A value of 0 selects the menu_android_tv title, and any other value, including the -1
        // fallback, selects menu_google_tv. isGoogleTv below is true only for 1, so -1 gets the
        // menu_google_tv title without the not_googletv suffixes.
        if (AppPreferences.init(getActivity()).getIntValue(-1, "google_tv_type") == 0)
        {
            preferenceScreen.setTitle(R.string.menu_android_tv);
        }
        else
        {
            preferenceScreen.setTitle(R.string.menu_google_tv);
        }

        boolean isGoogleTv = AppPreferences.init(getActivity()).getIntValue(-1, "google_tv_type") == 1;
        Preference preference = new PreferenceCategory(getActivity());
        preference.setTitle(R.string.apps);
        preferenceScreen.addPreference(preference);

        preference = new Preference(context);
        preference.setTitle(getString(R.string.openplaystore));
        preference.setOnPreferenceClickListener(new OpenPlayStoreListener(this));
        preferenceScreen.addPreference(preference);

        Set<String> enabledBouquets = AppPreferences.getInstance().getStringSet2("live_bouquets", new HashSet<>());
        // For example, stored IDs "a" and "b" give "ab" or "ba", depending on the set's iteration
        // order.
        for (String bouquet : enabledBouquets)
        {
            bouquetIds = new StringBuilder().append(bouquetIds).append(bouquet).toString();
        }

        preference = new Preference(context);
        preference.setTitle(getString(R.string.openlivechannels));
        preference.setOnPreferenceClickListener(new LiveChannelsListener(this));
        preferenceScreen.addPreference(preference);

        preference = new PreferenceCategory(getActivity());
        if (isGoogleTv)
        {
            String string = new StringBuilder().append(getString(R.string.watchnext)).append(" (").append(getString(R.string.not_googletv)).append(")").toString();
            preference.setTitle(string);
        }
        else
        {
            preference.setTitle(R.string.watchnext);
        }
        preferenceScreen.addPreference(preference);

        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(context);
        checkBoxPreference.setTitle(R.string.watchnext_service);
        // Each toggle field is loaded just before its checkbox so both start equal. saveSettings
        // writes the field, not the checkbox state.
        watchNextService = AppPreferences.init(getActivity()).getBoolean2("watchnext_service", true);
        checkBoxPreference.setChecked(watchNextService);
        checkBoxPreference.setOnPreferenceChangeListener(new WatchNextServiceChangeListener(this));
        preferenceScreen.addPreference(checkBoxPreference);

        checkBoxPreference = new CheckBoxPreference(context);
        checkBoxPreference.setTitle(R.string.watchnext_movie);
        watchNextMovie = AppPreferences.init(getActivity()).getBoolean2("watchnext_movie", true);
        checkBoxPreference.setChecked(watchNextMovie);
        checkBoxPreference.setOnPreferenceChangeListener(new WatchNextMovieChangeListener(this));
        preferenceScreen.addPreference(checkBoxPreference);

        checkBoxPreference = new CheckBoxPreference(context);
        checkBoxPreference.setTitle(R.string.ignore_protected);
        ignoreProtected = AppPreferences.init(getActivity()).getBoolean2("watchnext_ignore_protected", true);
        checkBoxPreference.setChecked(ignoreProtected);
        checkBoxPreference.setOnPreferenceChangeListener(new IgnoreProtectedChangeListener(this));
        preferenceScreen.addPreference(checkBoxPreference);

        preference = new PreferenceCategory(getActivity());
        if (isGoogleTv)
        {
            String string = new StringBuilder().append(getString(R.string.recommendations)).append(" (").append(getString(R.string.not_googletv)).append(")").toString();
            preference.setTitle(string);
        }
        else
        {
            preference.setTitle(R.string.recommendations);
        }
        preferenceScreen.addPreference(preference);

        checkBoxPreference = new CheckBoxPreference(context);
        checkBoxPreference.setTitle(R.string.use_recommendations);
        recommendations = AppPreferences.init(getActivity()).getBoolean2("recommendations", true);
        // initialLiveBouquets and recommendationsInitial are captured here for the change checks
        // in saveSettings.
        initialLiveBouquets = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "live_bouquets");
        recommendationsInitial = recommendations;
        checkBoxPreference.setChecked(recommendations);
        checkBoxPreference.setOnPreferenceChangeListener(new RecommendationsChangeListener(this));
        preferenceScreen.addPreference(checkBoxPreference);

        // The HbbTV checkbox appears only when "hbbtv_row" is true. Its fallback depends on
        // language_id: true for "de", which is also the fallback language, and false otherwise.
        String language = AppPreferences.init(getActivity()).getStringWithDefault("language_id", "de");
        if (AppPreferences.init(getActivity()).getBoolean2("hbbtv_row", language.equals("de")))
        {
            checkBoxPreference = new CheckBoxPreference(context);
            checkBoxPreference.setTitle(R.string.show_hbbtv_row);
            hbbtvRecommendations = AppPreferences.init(getActivity()).getBoolean2("hbbtv_recommendations", true);
            hbbtvRecommendationsInitial = hbbtvRecommendations;
            checkBoxPreference.setChecked(hbbtvRecommendations);
            checkBoxPreference.setOnPreferenceChangeListener(new HbbtvRecommendationsChangeListener(this));
            preferenceScreen.addPreference(checkBoxPreference);
        }

        preference = new PreferenceCategory(getActivity());
        preference.setTitle(R.string.livechannels_title);
        preferenceScreen.addPreference(preference);

        checkBoxPreference = new CheckBoxPreference(context);
        checkBoxPreference.setTitle(R.string.live_channels_unique);
        numbersOnly = AppPreferences.init(getActivity()).getBoolean2("livechannel_numbersonly", true);
        checkBoxPreference.setChecked(numbersOnly);
        checkBoxPreference.setOnPreferenceChangeListener(new NumbersOnlyChangeListener(this));
        preferenceScreen.addPreference(checkBoxPreference);

        checkBoxPreference = new CheckBoxPreference(context);
        checkBoxPreference.setTitle(R.string.live_channels_sync);
        liveSync = AppPreferences.init(getActivity()).getBoolean2("livechannel_sync", true);
        checkBoxPreference.setChecked(liveSync);
        checkBoxPreference.setOnPreferenceChangeListener(new LiveSyncChangeListener(this));
        preferenceScreen.addPreference(checkBoxPreference);

        preference = new PreferenceCategory(context);
        preference.setTitle(getString(R.string.livechannels_select));
        preferenceScreen.addPreference(preference);

        // One checkbox per bouquet of the current profile, checked when its ID is in the stored
        // "live_bouquets". The map is cleared first so it holds only bouquets from this build.
        List<Bouquet> bouquets = AppUtils.getInstance(getActivity()).getBouquets(AppPreferences.init(getActivity()).getProfileIdIfOther(), false, true, false);
        bouquetPreferences.clear();
        Set<String> selectedBouquets = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "live_bouquets");
        for (Bouquet bouquet : bouquets) {
            checkBoxPreference = new CheckBoxPreference(context);
            checkBoxPreference.setTitle(bouquet.bouquetName);
            checkBoxPreference.setChecked(selectedBouquets.contains(bouquet.bouquetId));
            bouquetPreferences.put(bouquet.bouquetId, checkBoxPreference);
            checkBoxPreference.setOnPreferenceChangeListener(new NoOpListener());
            preferenceScreen.addPreference(checkBoxPreference);
        }

        preference = new Preference(context);
        preference.setTitle(getString(R.string.all));
        preference.setOnPreferenceClickListener(new SelectAllListener(this));
        preferenceScreen.addPreference(preference);

        preference = new Preference(context);
        preference.setTitle(getString(R.string.excludenone));
        preference.setOnPreferenceClickListener(new DeselectAllListener(this));
        preferenceScreen.addPreference(preference);

        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public final void onDestroyView()
    {
        // The limit check runs with false, so it can show the warning but never launch the
        // external package. Settings are saved before super.onDestroyView().
        checkBouquetLimit(false);
        saveSettings();
        super.onDestroyView();
    }

    static
    {
        DEFAULT_INDEX = 0;
    }
}
