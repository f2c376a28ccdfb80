/*
 * Hosts leanback settings screens. A subclass supplies the preference XML resource and the
 * fragment that shows it, and this class passes that resource and an optional root key through the
 * fragment's arguments. The initial screen is kept in currentFragment, which findPreference
 * forwards to, so lookups work only after onPreferenceStartInitialScreen has run. The static
 * helpers keep summaries in step with stored values: bindSummary installs the shared
 * SummaryUpdateListener, refreshSummary reads the stored value, and applySummary turns it into
 * text.
 */
package settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.leanback.preference.internal.OutlineOnlyWithChildrenFrameLayout;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import app.AppUtils;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public abstract class PreferenceSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment
{
    /**
     * One stateless listener instance is shared by every preference bound through bindSummary.
     */
    public static final SummaryUpdateListener summaryListener = new SummaryUpdateListener();

    @SuppressWarnings("NewApi")
    public static boolean isPipAvailable(Activity activity)
    {
        // Below API 24 this returns false without further checks. Otherwise the device must report
        // the picture-in-picture feature and AppUtils must not block PiP.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? false : (activity.getPackageManager().hasSystemFeature("android.software.picture_in_picture") && !AppUtils.getInstance(activity).isPipBlocked());
    }

    /**
     * An existing listener is never replaced, so a screen-specific listener set earlier stays
     * active. Such a preference gets its summary refreshed once, but later changes do not update
     * the summary through this path. Null preferences are ignored.
     */
    public static void bindSummary(Preference preference)
    {
        if (preference != null && preference.getOnPreferenceChangeListener() == null)
        {
            preference.setOnPreferenceChangeListener(summaryListener);
            PreferenceSettingsFragment.refreshSummary(preference);
        } else
        {
            if (preference != null)
            {
                PreferenceSettingsFragment.refreshSummary(preference);
                AppUtils.logMessage("Ignoring settings because already set: " + preference.getTitle(), false, false, false);
            }
        }
    }

    public PreferenceFragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Settings Margin
        if (AppUtils.isLargeScreen(getActivity()))
        {
            try
            {
                OutlineOnlyWithChildrenFrameLayout layout = view.findViewById(R.id.settings_preference_fragment_container);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
                Activity activity = getActivity();
                // Screen width in pixels, 0 if it cannot be determined
                int screenWidth = 0;
                try
                {
                    WindowManager windowManager = activity.getWindowManager();
                    Point size = new Point();
                    windowManager.getDefaultDisplay().getSize(size);
                    screenWidth = size.x;
                } catch (Exception ignored)
                {
                }
                // On large screens the preference container takes 40% of the screen width; for
                // example, 1920 px gives 768 px. If the width could not be read it stays 0, and
                // the container width becomes 0.
                params.width = (int) (screenWidth / 2.5);
            } catch (Exception e)
            {
                AppUtils.logError("Error in onCreateView Settings fontScaling", e);
            }
        }

        return view;
    }

    @Override
    public final Preference findPreference(CharSequence key)
    {
        // currentFragment is null until onPreferenceStartInitialScreen runs. Sub-screens opened
        // later do not change it, so lookups always search the initial screen.
        return currentFragment.findPreference(key);
    }

    @Override
    public void onPreferenceStartInitialScreen()
    {
        // The initial screen shows the whole resource, so root is null.
        PreferenceFragment fragment = createPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", getPreferenceResource());
        args.putString("root", null);
        fragment.setArguments(args);
        currentFragment = fragment;
        startPreferenceFragment(fragment);
    }

    /**
     * Called when {@code preferenceFragment} needs to start a new instance of
     * {@link PreferenceFragment}, or will be replacing the current one.
     *
     * @param caller The fragment requesting navigation.
     * @param pref   The preference requesting the fragment.
     * @return {@code true} if the fragment creation has been handled
     */
    @Override
    public final boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref)
    {
        // Returning false reports fragment-based navigation requests as not handled here.
        return false;
    }

    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref)
    {
        // Each nested screen gets a new fragment loading the same resource, rooted at the tapped
        // screen's key. currentFragment is left unchanged.
        PreferenceFragment prefFragment = createPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", getPreferenceResource());
        String key = pref.getKey();
        args.putString("root", key);
        prefFragment.setArguments(args);
        startPreferenceFragment(prefFragment);
        return true;
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }

    public abstract int getPreferenceResource();

    public abstract PreferenceFragment createPreferenceFragment();

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    public static void refreshSummary(Preference preference)
    {
        if (preference == null)
        {
            return;
        }

        // The stored type is unknown, so reads are tried as string, then int, then long;
        // SharedPreferences throws ClassCastException on a type mismatch, and each failure falls
        // through to the next type. For example, a stored int 500 fails getString, then getInt
        // returns 500 and the summary becomes "500". A missing key gives the empty string on the
        // first try. A boolean fails all three reads and is only logged.
        String value = "";
        try
        {
            value = PreferenceManager.getDefaultSharedPreferences(
                    preference.getContext()).getString(
                    preference.getKey(), "");
            applySummary(preference, value);

        } catch (Exception e)
        {
            try
            {
                int intVal = 0;
                try
                {
                    intVal = PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getInt(
                            preference.getKey(), 0);
                    applySummary(preference, intVal);
                } catch (Exception e2)
                {
                    long longVal = PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getLong(
                            preference.getKey(), 0L);
                    applySummary(preference, longVal);
                }
            } catch (Exception e3)
            {
                AppUtils.logMessage("Wrong settings type LONG: " + preference.getTitle(), false, false, false);
            }
        }
    }

    public static void applySummary(Preference preference, Object value)
    {
        String stringValue = value.toString();
        // For list preferences the summary is the label at the value's index, so a value found at
        // index 2 shows entries[2]. A value not in the list clears the summary. Other preferences
        // show the raw text, and value must not be null.
        if (preference instanceof CustomListPreference)
        {
            CustomListPreference listP = (CustomListPreference) preference;
            int index = listP.findIndexOfValue(stringValue);
            preference
                    .setSummary(index >= 0 ? listP.getEntries()[index] : null);
        } else
        {
            preference.setSummary(stringValue);
        }
    }
}
