/*
 * Builds the app's settings screen: a header-based preference activity whose nested static
 * PreferenceFragment classes each inflate one XML screen, set the shared static title, attach
 * dedicated listeners and then call the shared summary helpers. Summaries are read from the
 * default SharedPreferences and shown either as the raw string, as the matching list entry, or as
 * a formatted time when the stored value is a long. Values kept per connection profile are first
 * copied from their plain key into a "<key>_profile" key with storeProfileValue, and only then is
 * the XML inflated and PreferenceValueSaver bound to the copy. The activity applies its theme
 * before super.onCreate and again on every resume, detects theme switches through AppUtils, and
 * inserts its own Toolbar above the preference list in onPostCreate.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.AppUtils;
import app.MovieActionListener;
import app.connection.AppPreferences;
import app.connection.BaseActivity;
import app.connection.BasePreferenceFragment;
import app.connection.HeaderPreferenceActivity;
import app.connection.IndexedClickListener;
import app.connection.MiscPreferenceListener;
import app.connection.PreferenceValueSaver;
import app.connection.SettingsChangeListener;
import app.format.Database;
import app.epg.Bouquet;
import app.epg.PathHelper;
import app.epg.Service2;
import app.time.DateFormatter;
import app.transfer.BackupRestoreDialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Preference host activity: it only admits the fragments listed in isValidFragment, shows one pane
 * unless the screen is extra large, and reports settings changes to AppUtils listeners when
 * paused.
 */
public class SettingsActivity extends HeaderPreferenceActivity {

    /**
     * Shared by every fragment and activity instance: each fragment's onCreate stores its screen
     * title here, onPostCreate puts it on the Toolbar, and onBackPressed resets it to the general
     * settings title.
     */
    public static String currentTitle;
    /**
     * One shared listener instance; bindSummary installs it only on preferences that have no
     * change listener yet, so a dedicated listener set earlier in a fragment's onCreate always
     * wins over it.
     */
    public static final SettingsChangeListener summaryListener = new SettingsChangeListener();

    /**
     * Binds the profile copy "<key>_profile" rather than the plain key. PreferenceValueSaver gets
     * the plain key and the visibility flag; only with tvVisible true is the current value copied
     * into the summary, so the FTP password, bound with false, keeps whatever summary its XML
     * gives it. A missing preference is skipped without error.
     */
    public static void bindProfilePreference(PreferenceFragment caller, String key,
                                             boolean tvVisible) {
        Preference preference = caller.findPreference(key + "_profile");
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new PreferenceValueSaver(key, tvVisible));
            if (tvVisible)
                updateSummary(preference);
        }
    }

    /**
     * A preference that already has any change listener is left untouched and only logged.
     * Example: AdminPreferenceFragment sets LanguageChangeListener on "language_id" first, so the
     * later bindSummary("language_id") call logs "Ignoring settings…" instead of replacing it. A
     * null preference is skipped silently.
     */
    public static void bindSummary(Preference preference) {
        if (preference != null && preference.getOnPreferenceChangeListener() == null) {
            preference.setOnPreferenceChangeListener(summaryListener);
            updateSummary(preference);
        } else if (preference != null) {
            AppUtils.log("Ignoring settings because already set: " + preference.getTitle(), false, false, false);
        }
    }

    /**
     * Uses 0 as the fallback for values that are stored as longs rather than strings.
     */
    public static void updateSummary(Preference preference) {
        updateSummaryWithDefault(preference, 0);
    }

    /**
     * Reads the value as a string first; when the stored value is a long, getString throws
     * ClassCastException and the long path runs with defaultValue. For a TimePreference even a
     * successful string read fails, because setSummaryValue casts the value to Long, so the long
     * path runs too. If the long read also fails, the exception is swallowed and the summary keeps
     * its previous text.
     */
    public static void updateSummaryWithDefault(Preference preference, Number defaultValue) {
        if (preference != null) {
            try {
                String stringValue = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "");
                setSummaryValue(preference, stringValue);
            } catch (Exception e) {
                AppUtils.log("Wrong settings type: " + preference.getTitle(), false, false, false);
                try {
                    long longValue = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getLong(preference.getKey(), defaultValue.longValue());
                    setSummaryValue(preference, longValue);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Chooses the summary text by preference type. For a ListPreference the stored value is mapped
     * to its visible entry, and an unknown value (index -1) falls back to the raw string. For a
     * TimePreference the value must be a Long of epoch milliseconds, formatted with Database's
     * time format. Every other type shows toString() of the value.
     */
    public static void setSummaryValue(Preference detailText, Object value) {
        String stringValue = value.toString();
        CharSequence detailValue = stringValue;
        DateFormatter df = AppUtils.dateFormatter;

        if (detailText instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) detailText;

            int index = listPreference.findIndexOfValue(stringValue);
            detailText.setSummary(index >= 0 ? listPreference.getEntries()[index] : detailValue);

        } else if (detailText instanceof TimePreference) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis((Long) value);
            detailText.setSummary(Database.getTimeFormat().format(c.getTime()));
        } else {
            detailText.setSummary(detailValue);
        }
    }

    /**
     * Copies the current value of key, or defaultValue when it is unset, into key + "_profile" in
     * AppPreferences. Example: for "edittext_portftp" with nothing stored, "21" is written to
     * "edittext_portftp_profile". commit() writes synchronously, so the copy is already stored
     * when the calling fragment inflates its XML on the next line. The call initialises
     * AppPreferences itself, so it also works as the first preference access.
     */
    public static void storeProfileValue(Activity activity, String key, String defaultValue) {
        AppPreferences.init(activity);
        String profileKey = key + "_profile";
        String value = AppPreferences.getInstance().getStringWithDefault(key, defaultValue);

        SharedPreferences.Editor editor = AppPreferences.getInstance().getEditor();
        editor.putString(profileKey, value);
        editor.commit();
    }

    /**
     * Every resource and string lookup of this activity goes through the context returned by
     * AppUtils.wrapContext.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }

    /**
     * Called before super.onCreate and again in onResume. It applies two styles in sequence: first
     * the general app theme for the stored theme id, then the matching Settings_ variant, which is
     * applied last and therefore wins. Between the two passes it compares the theme id read before
     * the refresh with AppUtils.lastTheme; on a difference it broadcasts THEME_CHANGED and sets
     * RESTART_AFTER_THEME_CHANGE. Ids with no case, such as "dark", fall back to
     * Theme_ZenroTec_Material_Dark in both passes.
     */
    public void applyTheme() {
        AppUtils utils = AppUtils.getInstance(this);
        //Theme
        int selectedTheme = R.style.Theme_ZenroTec_Material_Dark;
        // Read before utils.refresh(), so it reflects the state AppUtils held before re-reading;
        // this value is the one compared with lastTheme and stored there.
        String theme = utils.getTheme(this);

        AppUtils.log("Theme: Setting theme " + theme, false, false, false);

        utils.refresh();
        String currentTheme = utils.getTheme(this);

        // Example: "light_teal" selects Theme_ZenroTec_Material_Light_Teal here and
        // Theme_ZenroTec_Material_Settings_Light_Teal in the second switch.
        switch (currentTheme) {
            case "light":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light;
                break;
            case "light_cyan":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Cyan;
                break;
            case "light_red":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Red;
                break;
            case "light_indigo":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Indigo;
                break;
            case "light_teal":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Teal;
                break;
            case "light_brown":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Brown;
                break;
            case "light_orange":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Orange;
                break;
            case "light_grey":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Grey;
                break;
            case "light_green":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Green;
                break;
            case "light_dgrey":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_DarkGrey;
                break;
            case "light_yellow":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_Yellow;
                break;
            case "light_gmail":
                selectedTheme = R.style.Theme_ZenroTec_Material_Light_DeepOrange;
                break;
            case "dark_grey":
                selectedTheme = R.style.Theme_ZenroTec_Material_Dark_Grey;
                break;
            case "dark_dgrey":
                selectedTheme = R.style.Theme_ZenroTec_Material_Dark_DarkerGrey;
                break;
            case "dark_holo":
                selectedTheme = R.style.Theme_ZenroTec_Material_Dark_Retro;
                break;
            case "dark_v9":
                selectedTheme = R.style.Theme_ZenroTec_Material_Dark_V9;
                break;
            case "dark_indigo":
                selectedTheme = R.style.Theme_ZenroTec_Material_Dark_Indigo;
                break;
            case "amoled":
                selectedTheme = R.style.Theme_ZenroTec_Material_AMOLED;
                break;
        }

        setTheme(selectedTheme);

        // The colour is resolved from the theme just set, so it must come after setTheme.
        int color = utils.resolveColor(R.attr.colorPrimaryDarkCustom);
        utils.applyActivityTheme(this, color);

        // lastTheme is null until applyTheme has run once on this AppUtils instance, so the first
        // call only records the theme and raises neither the broadcast nor the restart flag.
        String lastTheme = utils.lastTheme;
        if (lastTheme != null) {
            if (!theme.equals(lastTheme)) {
                AppUtils.log("Theme changed from " + utils.lastTheme + " to " + theme, false, false, false);
                utils.notifyListeners(null, "THEME_CHANGED");

                // The flag is only set here; the code that reads and clears it is elsewhere.
                AppPreferences.init(this).setBoolean("RESTART_AFTER_THEME_CHANGE", true);
            }
        }
        // Recording the theme before the second pass means a repeated call with an unchanged theme
        // does not broadcast again.
        utils.lastTheme = theme;
        utils = AppUtils.getInstance(this);
        utils.refresh();
        currentTheme = utils.getTheme(this);

        // Reset so that an id with no case gets the plain dark theme rather than the general-style
        // id from the first pass.
        selectedTheme = R.style.Theme_ZenroTec_Material_Dark;
        switch (currentTheme) {
            case "light":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light;
                break;
            case "light_cyan":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Cyan;
                break;
            case "light_red":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Red;
                break;
            case "light_indigo":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Indigo;
                break;
            case "light_teal":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Teal;
                break;
            case "light_brown":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Brown;
                break;
            case "light_orange":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Orange;
                break;
            case "light_grey":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Grey;
                break;
            case "light_green":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Green;
                break;
            case "light_dgrey":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_DarkGrey;
                break;
            case "light_yellow":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_Yellow;
                break;
            case "light_gmail":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Light_DeepOrange;
                break;
            case "dark_grey":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Dark_Grey;
                break;
            case "dark_dgrey":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Dark_DarkerGrey;
                break;
            case "dark_holo":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Dark_Retro;
                break;
            case "dark_v9":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Dark_V9;
                break;
            case "dark_indigo":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_Dark_Indigo;
                break;
            case "amoled":
                selectedTheme = R.style.Theme_ZenroTec_Material_Settings_AMOLED;
                break;
        }

        setTheme(selectedTheme);

        // This pass reads the standard colorPrimaryDark attribute of the Settings_ style rather
        // than the custom attribute used for the first pass.
        color = utils.resolveColor(this, com.unnamed.b.atv.R.attr.colorPrimaryDark);
        utils.applyActivityTheme(this, color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || EPGPreferenceFragment.class.getName().equals(fragmentName)
                || TimelinePreferenceFragment.class.getName().equals(fragmentName)
                || MagazinePreferenceFragment.class.getName().equals(fragmentName)
                || ProfilePreferenceFragment.class.getName().equals(fragmentName)
                || BasePreferenceFragment.class.getName().equals(fragmentName)
                || TimerPreferenceFragment.class.getName().equals(fragmentName)
                || MoviePreferenceFragment.class.getName().equals(fragmentName)
                || MiscPreferenceFragment.class.getName().equals(fragmentName)
                || AdminPreferenceFragment.class.getName().equals(fragmentName)
                || PiconPreferenceFragment.class.getName().equals(fragmentName)
                || DataUpdatePreferenceFragment.class.getName().equals(fragmentName)
                || DecoderPreferenceFragment.class.getName().equals(fragmentName)
                || ChromecastPreferenceFragment.class.getName().equals(fragmentName)
                || AudioPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * AdminPreferenceFragment handles its own request codes 1 and 2 in its own onActivityResult;
     * this method takes no action on results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Objects.toString(data);
    }

    /**
     * After the back step the title is reset to the general settings title both in the shared
     * static field and on the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        isTaskRoot();
        setTitle(currentTitle = getString(R.string.menu_settings));
    }

    /**
     * Header construction is left entirely to the base class.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        super.onBuildHeaders(target);
    }

    /**
     * applyTheme must run before super.onCreate so the chosen style is in place before the window
     * and its views are created. The window flags then stop the status bar from being translucent
     * and let the window draw the system bar background itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyTheme();

        super.onCreate(savedInstanceState);
        ActionBar ab = getDelegate().getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Two panes only on extra-large screens; a large tablet still gets the single-pane header
     * list. The comparison works because the size constants increase from small to extra large
     * within SCREENLAYOUT_SIZE_MASK.
     */
    @Override
    public boolean onIsMultiPane() {
        return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Every pause, including rotation or leaving the app, sends VIEWSETTINGS_CHANGED to AppUtils
     * listeners, whether or not a value was changed.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.getInstance(this.getApplicationContext()).notifyListeners(null, "VIEWSETTINGS_CHANGED");
    }

    /**
     * Builds the Toolbar by hand after the base layout exists. The title is forced back to the
     * settings title when none has been set yet or when two panes are shown.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        try {
            if (currentTitle == null || onIsMultiPane())
                currentTitle = getString(R.string.menu_settings);

            // Walks three parents up from the framework's android.R.id.list view and expects a
            // LinearLayout there; if the layout differs, the cast or a null parent throws, the
            // catch below logs it, and the screen stays without a Toolbar.
            ViewGroup root = (ViewGroup) ((LinearLayout) this.findViewById(android.R.id.list)
                    .getParent().getParent().getParent());

            Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
            // Index 0 places the Toolbar above the existing content of that layout.
            root.addView(bar, 0);

            // The navigation icon is a close icon and finishes the whole activity rather than
            // stepping back one fragment.
            bar.setNavigationOnClickListener(v -> SettingsActivity.this.finish());

            bar.setTitle(currentTitle);
            bar.setNavigationIcon(R.drawable.tint_action_close);
        } catch (Exception e) {
            AppUtils.logE("Exception onPostCreate", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        applyTheme();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Administration and connection screen. It registers itself with AppUtils in onCreate and
     * unregisters in onDestroy to hear preference-change events, copies MAC and timezone into
     * profile keys before inflating, and handles the results for request codes 1 and 2.
     */
    public static class AdminPreferenceFragment extends PreferenceFragment implements PropertyChangeListener {

        /**
         * Labels each time zone as "ID (short display name)" while the stored entry values stay
         * the bare IDs, index-aligned with the labels. The short name is localised to the
         * "language_id" setting (default "de") and chosen by whether the zone is in daylight time
         * right now, so the same zone may show a different label in winter and in summer.
         * AppPreferences.getInstance() requires earlier initialisation; onCreate meets this
         * through storeProfileValue.
         */
        public static void populateTimezones(ListPreference timezones) {
            String[] rawTimeZones = TimeZone.getAvailableIDs();
            // The clone only sizes the label array; each element is overwritten in the loop.
            String[] newTimeZones = rawTimeZones.clone();

            String lang = AppPreferences.getInstance().getStringWithDefault("language_id", "de");

            Locale locale = new Locale(lang);

            for (int i = 0; i < rawTimeZones.length; i++) {
                newTimeZones[i] = rawTimeZones[i] + " (" + TimeZone.getTimeZone(rawTimeZones[i]).getDisplayName(TimeZone.getTimeZone(rawTimeZones[i]).inDaylightTime(new Date()), TimeZone.SHORT, locale) + ")";
            }

            timezones.setEntries(newTimeZones);
            // The default is the stored "timezone" or, when unset, the device's current zone ID.
            timezones.setDefaultValue(AppPreferences.getInstance().getStringWithDefault("timezone", TimeZone.getDefault().getID()));
            timezones.setEntryValues(rawTimeZones);
        }

        /**
         * With request code 1 and RESULT_OK, a returned URI opens BackupRestoreDialog in backup
         * mode with MainActivityTV as its target class; with request code 2 it asks for
         * confirmation and hands the URI to MovieActionListener. A null intent or a null URI does
         * nothing in either case.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            Objects.toString(data);

            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        BackupRestoreDialog b = new BackupRestoreDialog();
                        b.backupMode = true;
                        b.enabled = false;
                        Activity activity = getActivity();
                        // If the fragment is already detached, the dialog falls back to AppUtils'
                        // current top activity.
                        if (activity == null)
                            activity = AppUtils.getCurrentInstance().getTopActivity();
                        b.activity = activity;
                        b.fileUri = uri;
                        b.targetClass = MainActivityTV.class;
                        try {
                            // Showing a dialog can throw, for example after the activity has saved
                            // its state; the failure is logged instead of propagating.
                            b.show(getFragmentManager(), "fragment_import_export");
                        } catch (Exception e) {
                            AppUtils.logE("Exception showing import/export dialog", e);
                        }
                    }
                }
            }

            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        AppUtils som = AppUtils.getInstance(getActivity());

                        final Activity ctx = getActivity();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, som.getDialogTheme());
                        alertDialogBuilder.setTitle(R.string.import_question_title);
                        alertDialogBuilder.setMessage(R.string.import_question_msg);
                        // Only the "yes" button does work; "no" just closes the dialog.
                        alertDialogBuilder.setPositiveButton(R.string.yes, new MovieActionListener(som, ctx, uri));
                        alertDialogBuilder.setNegativeButton(R.string.no, null);

                        AlertDialog dialog = alertDialogBuilder.create();
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            AppUtils.logE("Exception", e);
                        }
                    }
                }
            }
        }

        /**
         * Profile copies are written before pref_admin is inflated so the "_profile" preferences
         * start with the current values. MAC falls back to MAC_MANUAL and then to ""; timezone
         * falls back to the device zone ID.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Paired with removeListener in onDestroy; without that pairing AppUtils would keep a
            // reference to the destroyed fragment.
            AppUtils.getInstance(getActivity()).addListener(this);

            storeProfileValue(this.getActivity(), "MAC", AppPreferences.init(this.getActivity()).getStringWithDefault("MAC", AppPreferences.init(this.getActivity()).getStringWithDefault("MAC_MANUAL", "")));
            storeProfileValue(this.getActivity(), "timezone", AppPreferences.init(this.getActivity()).getStringWithDefault("timezone", TimeZone.getDefault().getID()));

            addPreferencesFromResource(R.xml.pref_admin);

            bindProfilePreference(this, "MAC", true);
            bindProfilePreference(this, "timezone", true);

            setHasOptionsMenu(true);

            // Written during onCreate so that the Toolbar built in the activity's onPostCreate
            // shows this screen's title.
            currentTitle = getString(R.string.admin_title);

            Preference myPref = findPreference("language_id");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new LanguageChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("ignore_certs");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new EpgFlagChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("logToFileNew");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new LogToFileChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("imdb_app");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new ImdbCheckListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("youtube_app");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new YoutubeCheckListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("time_format");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new TimeFormatChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("button_delete_data");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new DataDeleteClickListener(this));
            }

            myPref = findPreference("timezone_profile");
            if (myPref != null) {
                // The list is filled in code because its entries come from the runtime's time zone
                // IDs; the cast requires the XML to declare this key as a ListPreference.
                populateTimezones((ListPreference) myPref);

                myPref.setOnPreferenceClickListener(new ListRefreshClickListener((ListPreference) myPref));
            }

            myPref = findPreference("button_restore");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new BackupFileClickListener(this));
            }

            myPref = findPreference("button_backup");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new BackupClickListener(this));
            }

            myPref = findPreference("button_checkconnection");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new ConnectionCheckClickListener(this));
            }

            myPref = findPreference("button_wizard");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new ClickHandler(this));
            }

            myPref = findPreference("button_androidtv");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new ChromecastSettingsClickListener(this));
            }

            myPref = findPreference("check_https_internal");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new PortChangeListener(this));
            }

            // myPref still holds the check_https_internal lookup here, so the host field's
            // listener is attached only when that checkbox exists in the XML.
            if (myPref != null) {
                Preference pref = findPreference("edittext_host_internal");
                pref.setOnPreferenceChangeListener(new HostChangeListener(this));
            }

            myPref = findPreference("edittext_port_internal");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new StreamingPortChangeListener(this));
            }

            myPref = findPreference("edittext_password_internal");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new PasswordChangeListener(this));
            }

            myPref = findPreference("check_dataupdate");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new AlarmCheckChangeListener(this));
            }

            // Most of these keys already got a dedicated listener above or through
            // bindProfilePreference, so bindSummary only logs for them; "number_tuners" is the one
            // that actually receives the shared summaryListener.
            bindSummary(findPreference("language_id"));
            bindSummary(findPreference("time_format"));
            bindSummary(findPreference("number_tuners"));
            bindSummary(findPreference("MAC_profile"));
            bindSummary(findPreference("timezone_profile"));
            findPreference("language_id");
            findPreference("time_format");
            bindSummary(findPreference("youtube_app"));
            bindSummary(findPreference("imdb_app"));
        }

        @Override
        public void onDestroy() {
            AppUtils.getInstance(getActivity()).removeListener(this);

            super.onDestroy();
        }

        /**
         * The home button starts a new SettingsActivity instead of popping the fragment, so the
         * user lands on the header list.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Reacts only to PREFERENCE_CHANGED events whose new value is the key name "timezone" or
         * "timezone_profile", and then drops the database's cached formats; every other event is
         * ignored.
         */
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if ("PREFERENCE_CHANGED".equals(event.getPropertyName())) {
                if ("timezone_profile".equals(event.getNewValue()) || "timezone".equals(event.getNewValue())) {
                    AppUtils.getInstance(getActivity()).database.clearCachedFormats();
                }
            }
        }
    }

    /**
     * Audio screen: migrates the resampler value to a string, fills both audio delay lists in code
     * and binds their summaries.
     */
    public static class AudioPreferenceFragment extends PreferenceFragment {
        /**
         * Turns each Integer into its decimal text, keeping the order. Example: [-100, 0, 50]
         * gives "-100", "0", "50"; an empty list gives an empty array, and a null element becomes
         * "null" through String.valueOf(Object).
         */
        public static CharSequence[] toCharSequenceArray(ArrayList<Integer> items) {
            ArrayList<CharSequence> tmpItems = new ArrayList<>();
            for (Integer item : items) {
                tmpItems.add(String.valueOf(item));
            }

            return tmpItems.toArray(new CharSequence[0]);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Re-store a resampler value saved as int as a string
            try {
                // -999 marks "not stored as an int": when the value is stored as a string, reading
                // it as an int throws and the catch leaves it alone. This migration must run
                // before inflation because a list preference reads its value with getString, which
                // would throw on an int value. A real stored value of -999 is not migrated.
                Integer value = AppPreferences.getInstance().getIntValue(-999, "resampler");
                if (value != -999) {
                    AppPreferences.getInstance().removeKey("resampler");
                    AppPreferences.getInstance().setString("resampler", String.valueOf(value));
                }
            } catch (Exception ignored) {
            }

            addPreferencesFromResource(R.xml.pref_audio);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_audio);

            Preference myPref = findPreference("audio_delay_global");
            if (myPref != null) {
                // The cast requires the XML to declare this key as CustomListPreferenceCompat.
                CustomListPreferenceCompat lpc = (CustomListPreferenceCompat) myPref;

                // Entries (labels) and entry values come from two separate AppUtils calls and are
                // matched by position, so both lists must have the same length and order.
                ArrayList<String> items = new ArrayList<>(AppUtils.getInstance(getActivity()).getAudioDelayOptions());
                lpc.setEntries(items.toArray(new CharSequence[0]));

                lpc.setEntryValues(toCharSequenceArray(AppUtils.getInstance(getActivity()).getAudioDelayValues()));
            }

            myPref = findPreference("audio_delay_ac3");
            if (myPref != null) {
                CustomListPreferenceCompat lpc = (CustomListPreferenceCompat) myPref;

                ArrayList<String> items = new ArrayList<>(AppUtils.getInstance(getActivity()).getAudioDelayOptions());
                lpc.setEntries(items.toArray(new CharSequence[0]));

                lpc.setEntryValues(toCharSequenceArray(AppUtils.getInstance(getActivity()).getAudioDelayValues()));
            }

            bindSummary(findPreference("default_vol"));
            bindSummary(findPreference("default_audio"));
            bindSummary(findPreference("default_subtitles"));
            bindSummary(findPreference("subtitle_size"));
            bindSummary(findPreference("audio_device"));
            bindSummary(findPreference("resampler"));
            bindSummary(findPreference("audio_delay_global"));
            bindSummary(findPreference("audio_delay_ac3"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cast screen. "use_chromecast" and "button_delete_tv" are used without a null check, so
     * pref_chromecast must define both keys or onCreate throws.
     */
    public static class ChromecastPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_chromecast);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_chromecast);

            Preference myPref = findPreference("use_chromecast");
            // The click listener receives this fragment, so it can act on the fragment's hosting
            // activity, for example its menu.
            myPref.setOnPreferenceClickListener(new InvalidateMenuClickListener(this));

            myPref = findPreference("button_delete_tv");
            myPref.setOnPreferenceClickListener(new DeleteCastDevicesClickListener(this));

            myPref = findPreference("button_androidtv");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new ChromecastClickListener(this));
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Data update screen: attaches listeners for the update content, interval, time and
     * exact-alarm settings.
     */
    public static class DataUpdatePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_dataupdate);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.dataupdate_title);

            Preference myPref = findPreference("edittext_dataupdate_content");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new DataUpdateClickListener(this));
            }

            myPref = findPreference("update_interval");
            if (myPref != null) {
                DateFormatter df = AppUtils.dateFormatter;
                myPref.setOnPreferenceChangeListener(new DataUpdateIntervalChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("update_time");
            if (myPref != null) {
                DateFormatter df = AppUtils.dateFormatter;
                myPref.setOnPreferenceChangeListener(new DataUpdateTimeChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("use_exact_alarms");
            if (myPref != null) {
                DateFormatter df = AppUtils.dateFormatter;
                myPref.setOnPreferenceChangeListener(new SetupEnabledChangeListener(this));
                updateSummary(myPref);
            }

            // "update_interval" and "update_time" already have dedicated listeners, so bindSummary
            // only logs for them; only "zap_before" gets the shared summaryListener, if
            // pref_dataupdate contains it.
            bindSummary(findPreference("zap_before"));
            bindSummary(findPreference("update_interval"));
            bindSummary(findPreference("update_time"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Decoder screen whose XML depends on the selected player. Some options are removed when
     * AppUtils hides decoder options or when EXO is the default player.
     */
    public static class DecoderPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AppPreferences pref = AppPreferences.init(getActivity());

            // An unset "global_player" defaults to "EXO" when AppUtils reports EXO as default,
            // otherwise to "Internal"; any value other than "EXO" loads the VLC layout.
            if ("EXO".equals(pref.getStringWithDefault("global_player", AppUtils.getInstance(getActivity()).isExoDefault() ? "EXO" : "Internal"))) {
                addPreferencesFromResource(R.xml.pref_decoder_exo);
            } else {
                addPreferencesFromResource(R.xml.pref_decoder_vlc);
            }

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_decoder);

            Preference myPref = findPreference("global_player");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new DecoderChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("zap_before");
            if (myPref != null) {
                // Removal hides the row but keeps the preference object, so myPref stays non-null
                // afterwards.
                if (AppUtils.getInstance(getActivity()).HIDE_DECODER_OPTIONS || AppUtils.getInstance(getActivity()).isExoDefault()) {
                    getPreferenceScreen().removePreference(myPref);
                }
            }

            myPref = findPreference("check_always_zap");
            if (myPref != null) {
                if (AppUtils.getInstance(getActivity()).HIDE_DECODER_OPTIONS || AppUtils.getInstance(getActivity()).isExoDefault()) {
                    getPreferenceScreen().removePreference(myPref);
                }
            }

            myPref = findPreference("button_stream");
            if (myPref != null) {
                if (AppUtils.getInstance(getActivity()).HIDE_DECODER_OPTIONS || AppUtils.getInstance(getActivity()).isExoDefault()) {
                    getPreferenceScreen().removePreference(myPref);
                }
            }

            // myPref still refers to "button_stream" here, so the click listener is set even when
            // that row was just removed from the screen.
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new ProfileEditClickListener2(this));
            }

            // Keys missing from the inflated layout (EXO or VLC) return null and bindSummary skips
            // them, so one list serves both layouts.
            bindSummary(findPreference("settings_chroma"));
            bindSummary(findPreference("settings_deblocking"));
            bindSummary(findPreference("opengl"));
            bindSummary(findPreference("settings_mpeg2quality"));
            bindSummary(findPreference("deinterlacing_mode"));
            bindSummary(findPreference("settings_buffer"));
            bindSummary(findPreference("settings_hardware"));
            bindSummary(findPreference("autohide_time"));
            bindSummary(findPreference("default_bright"));
            bindSummary(findPreference("orientation"));
            bindSummary(findPreference("aspect_ratio"));
            bindSummary(findPreference("cast_quality"));
            bindSummary(findPreference("m2hwnew"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Programme guide screen with listeners for radio bouquets, service count, prime time and the
     * prime-only overview.
     */
    public static class EPGPreferenceFragment extends PreferenceFragment {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_epg);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.EPG);

            Preference myPref = findPreference("check_radio_bq");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new BouquetUpdateChangeListener(this));
            }

            myPref = findPreference("max_services");
            if (myPref != null) {
                DateFormatter df = AppUtils.dateFormatter;
                myPref.setOnPreferenceChangeListener(new MaxServicesChangeListener(this));
            }

            myPref = findPreference("prime_time");
            if (myPref != null) {
                DateFormatter df = AppUtils.dateFormatter;
                myPref.setOnPreferenceChangeListener(new PrimeTimeChangeListener(this));
                // A stored 0 (or no value) means "unset" and is replaced by 20:15:00.000 today in
                // the device's zone.
                long primeTime = AppPreferences.init(this.getActivity()).getLong2("prime_time", 0);
                if (primeTime == 0) {
                    Calendar primetimeCal = new GregorianCalendar();
                    primetimeCal.set(Calendar.MINUTE, 15);
                    primetimeCal.set(Calendar.SECOND, 0);
                    primetimeCal.set(Calendar.MILLISECOND, 0);
                    primetimeCal.set(Calendar.HOUR_OF_DAY, 20);
                    primeTime = primetimeCal.getTimeInMillis();
                }
                // The computed prime time is only the fallback for the long read. With nothing
                // stored, if the preference is a TimePreference, the string "" fails the Long
                // cast, getLong returns the 20:15 fallback, and the summary shows 20:15 in the
                // app's time format.
                updateSummaryWithDefault(myPref, primeTime);
            }

            myPref = findPreference("check_overview_onlyprime");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new OverviewOnlyPrimeChangeListener(this));
            }

            // Both keys already have dedicated listeners, so these calls only log.
            bindSummary(findPreference("max_services"));
            bindSummary(findPreference("prime_time"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Magazine layout screen: inflates its XML and binds summaries for font, height and width.
     */
    public static class MagazinePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_magazine);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.magazine);

            bindSummary(findPreference("magazine_font"));
            bindSummary(findPreference("magazine_height"));
            bindSummary(findPreference("magazine_width"));
        }

        /**
         * The home button reopens the settings header list as a new activity.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * General appearance screen: theme type and colour pickers, custom search, start tab, volume
     * keys and the autoplay channel list.
     */
    public static class MiscPreferenceFragment extends PreferenceFragment {
        public static int defaultIndex = -1;
        /**
         * Linear search returning the first matching position, or -1 when the colour is absent.
         * Example: arr {0xFF000000, 0xFFFFFFFF}, value 0xFFFFFFFF gives 1. A null value throws on
         * unboxing.
         */
        public static int indexOfColor(int[] arr, Integer value) {
            int index = 0;
            for (int color : arr) {
                if (color == value) {
                    return index;
                }

                index++;
            }
            return -1;
        }

        /**
         * Maps the picked colour's position in the light or dark picker array to a theme id:
         * positions 0–11 for "light" (light array), positions 0–5 for any other variant (dark
         * array). Example: a colour at position 2 of the dark array gives "dark_holo". An unknown
         * colour leaves theme as "" and theme_id unchanged. With theme type "auto" the result is
         * also stored under "theme_id_light" or "theme_id_dark" by variant, even when it is empty.
         */
        public void onThemeColorChanged(Object value, String variant) {
            String theme = "";

            if (variant.equals("light")) {
                int[] colors = getResources().getIntArray(R.array.picker_colors_light);
                Integer primaryColor = (Integer) value;

                if (indexOfColor(colors, primaryColor) == 0) {
                    theme = "light";
                } else if (indexOfColor(colors, primaryColor) == 1) {
                    theme = "light_grey";
                } else if (indexOfColor(colors, primaryColor) == 2) {
                    theme = "light_teal";
                } else if (indexOfColor(colors, primaryColor) == 3) {
                    theme = "light_cyan";
                } else if (indexOfColor(colors, primaryColor) == 4) {
                    theme = "light_indigo";
                } else if (indexOfColor(colors, primaryColor) == 5) {
                    theme = "light_yellow";
                } else if (indexOfColor(colors, primaryColor) == 6) {
                    theme = "light_red";
                } else if (indexOfColor(colors, primaryColor) == 7) {
                    theme = "light_orange";
                } else if (indexOfColor(colors, primaryColor) == 8) {
                    theme = "light_gmail";
                } else if (indexOfColor(colors, primaryColor) == 9) {
                    theme = "light_brown";
                } else if (indexOfColor(colors, primaryColor) == 10) {
                    theme = "light_green";
                } else if (indexOfColor(colors, primaryColor) == 11) {
                    theme = "light_dgrey";
                }
            } else {
                int[] colors = getResources().getIntArray(R.array.picker_colors_dark);
                Integer primaryColor = (Integer) value;

                if (indexOfColor(colors, primaryColor) == 0) {
                    theme = "dark";
                } else if (indexOfColor(colors, primaryColor) == 1) {
                    theme = "dark_v9";
                } else if (indexOfColor(colors, primaryColor) == 2) {
                    theme = "dark_holo";
                } else if (indexOfColor(colors, primaryColor) == 3) {
                    theme = "dark_indigo";
                } else if (indexOfColor(colors, primaryColor) == 4) {
                    theme = "dark_grey";
                } else if (indexOfColor(colors, primaryColor) == 5) {
                    theme = "dark_dgrey";
                }
            }

            if (theme.length() > 0) {
                AppPreferences.init(getActivity()).setString("theme_id", theme);
            }

            if (AppPreferences.init(getActivity()).getStringWithDefault("theme_id_type", "").equals("auto")) {
                AppPreferences.init(getActivity()).setString("theme_id" + "_" + variant, theme);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_misc);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.misc_prefs);

            Preference myPref = findPreference("button_theme");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new ThemeDialogClickListener(this));
            }

            myPref = findPreference("button_customsearch");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new SearchDialogClickListener(this));
            }

            myPref = findPreference("theme_id_type");
            // The shared summaryListener is fired once by hand with the stored string to render
            // the summary, then replaced by ThemeChangeListener; the later bindSummary for this
            // key therefore only logs.
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(summaryListener);
                Object defaultValue = PreferenceManager.getDefaultSharedPreferences(myPref.getContext()).getString(myPref.getKey(), "");
                myPref.getOnPreferenceChangeListener().onPreferenceChange(myPref, defaultValue);
                myPref.setOnPreferenceChangeListener(new ThemeChangeListener(this));
            }

            bindSummary(findPreference("theme_id_type"));
            bindSummary(findPreference("starttab"));
            bindSummary(findPreference("use_volumekeys"));

            // Unset counts as "light". "amoled" removes both colour pickers, "auto" keeps both,
            // "light" keeps only the light picker, and any other value keeps only the dark picker;
            // each picker that is kept gets MiscPreferenceListener.
            String value = AppPreferences.init(getActivity()).getStringWithDefault("theme_id_type", "light");
            if (value.equalsIgnoreCase("amoled")) {
                myPref = findPreference("theme_color_dark");
                if (myPref != null) {
                    getPreferenceScreen().removePreference(myPref);
                }

                myPref = findPreference("theme_color_light");
                if (myPref != null) {
                    getPreferenceScreen().removePreference(myPref);
                }
            } else if (value.equalsIgnoreCase("auto")) {
                myPref = findPreference("theme_color_light");
                if (myPref != null) {
                    myPref.setOnPreferenceChangeListener(new MiscPreferenceListener(this));
                }

                myPref = findPreference("theme_color_dark");
                if (myPref != null) {
                    myPref.setOnPreferenceChangeListener(new MiscPreferenceListener(this));
                }
            } else if (value.equalsIgnoreCase("light")) {
                myPref = findPreference("theme_color_dark");
                if (myPref != null) {
                    getPreferenceScreen().removePreference(myPref);
                }

                myPref = findPreference("theme_color_light");
                if (myPref != null) {
                    myPref.setOnPreferenceChangeListener(new MiscPreferenceListener(this));
                }
            } else {
                myPref = findPreference("theme_color_light");
                if (myPref != null) {
                    getPreferenceScreen().removePreference(myPref);
                }

                myPref = findPreference("theme_color_dark");
                if (myPref != null) {
                    myPref.setOnPreferenceChangeListener(new MiscPreferenceListener(this));
                }
            }

            myPref = findPreference("theme_id");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new ThemeChangeListener2(this));
                updateSummary(myPref);
            }

            myPref = findPreference("autoplay_channel");
            if (myPref != null) {
                // The cast requires the XML to declare this key as CustomListPreferenceCompat.
                CustomListPreferenceCompat lp = (CustomListPreferenceCompat) myPref;
                ArrayList<String> servicelist = new ArrayList<>();
                ArrayList<String> serviceRefList = new ArrayList<>();

                // Only the first bouquet's services are offered. Names and service references are
                // added in the same loop, so their positions match. With no bouquets, entries are
                // not set at all.
                List<Bouquet> bqs = AppUtils.getInstance(getActivity()).getBouquets();
                if (bqs.size() > 0) {
                    List<Service2> services = AppUtils.getInstance(getActivity()).getServicesFor(bqs.get(0));

                    for (Service2 s : services) {
                        servicelist.add(s.name);
                        serviceRefList.add(s.getServiceRef());
                    }

                    lp.setEntryValues(serviceRefList.toArray(new CharSequence[serviceRefList.size()]));
                    lp.setEntries(servicelist.toArray(new CharSequence[servicelist.size()]));
                }

                // The saved channel name, when non-empty, replaces the XML summary, because the
                // list stores service references rather than display names.
                if (AppPreferences.init(getActivity()).getStringWithDefault("autoplay_channel_name", "").length() > 0) {
                    lp.setSummary(AppPreferences.init(getActivity()).getStringWithDefault("autoplay_channel_name", ""));
                }

                // The listener receives both parallel lists and the preference so it can translate
                // the chosen reference back into a name.
                lp.setOnPreferenceChangeListener(new AutoplayChannelListener(this, servicelist, serviceRefList, lp));
            }

            findPreference("theme_color_light");
            DateFormatter df = AppUtils.dateFormatter;
            findPreference("theme_color_dark");
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Recordings screen. Movie and trash directories are copied into profile keys with fixed
     * defaults before inflation; only the trash directory gets PreferenceValueSaver, while the
     * movie directory gets MovieDirChangeListener.
     */
    public static class MoviePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            storeProfileValue(this.getActivity(), "edittext_movie_dir", "/media/hdd/movie");
            storeProfileValue(this.getActivity(), "edittext_trash_dir", "/media/hdd/movie/.Trash");
            addPreferencesFromResource(R.xml.pref_movie);
            bindProfilePreference(this, "edittext_trash_dir", true);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_movies2);

            Preference myPref = findPreference("edittext_movie_dir_profile");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new MovieDirChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("check_use_cover_hq");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new CoverToggleListener(this));
            }

            myPref = findPreference("check_autoupdatedirs");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new AutoupdateDirsChangeListener(this));
            }

            myPref = findPreference("button_edit_tags");
            if (myPref != null) {
                // One IndexedClickListener class serves three buttons; the index 0, 1 or 2 tells
                // it which action was clicked.
                myPref.setOnPreferenceClickListener(new IndexedClickListener(this, 0));
            }

            myPref = findPreference("movie_update");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new IndexedClickListener(this, 1));
            }

            myPref = findPreference("button_recording_paths");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new IndexedClickListener(this, 2));
            }

            // Both "_profile" keys already have listeners at this point, so bindSummary only logs
            // for them; the other four keys get the shared summaryListener.
            bindSummary(findPreference("edittext_movie_dir_profile"));
            bindSummary(findPreference("edittext_trash_dir_profile"));
            bindSummary(findPreference("movie_sort"));
            bindSummary(findPreference("movie_freespace"));
            bindSummary(findPreference("movie_skip_short"));
            bindSummary(findPreference("movie_skip_long"));

            findPreference("edittext_movie_dir");
            DateFormatter df = AppUtils.dateFormatter;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Channel logo screen. Directory and FTP connection values are copied into profile keys with
     * defaults before inflation, then bound.
     */
    public static class PiconPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            storeProfileValue(this.getActivity(), "edittext_picon_dir", "/usr/share/enigma2/picon");
            storeProfileValue(this.getActivity(), "edittext_user_ftp", "root");
            storeProfileValue(this.getActivity(), "edittext_password_ftp", "");
            // The FTP host defaults to the receiver's internal host setting, or "" when that is
            // unset too.
            storeProfileValue(this.getActivity(), "edittext_host_ftp", AppPreferences.init(this.getActivity()).getStringWithDefault("edittext_host_internal", ""));
            storeProfileValue(this.getActivity(), "edittext_portftp", "21");

            addPreferencesFromResource(R.xml.pref_picon);

            bindProfilePreference(this, "edittext_picon_dir", true);
            bindProfilePreference(this, "edittext_user_ftp", true);
            // false keeps the stored password out of the summary.
            bindProfilePreference(this, "edittext_password_ftp", false);
            bindProfilePreference(this, "edittext_host_ftp", true);
            bindProfilePreference(this, "edittext_portftp", true);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.picons_title);

            Preference myPref = findPreference("check_usepicons");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new PiconDownloadClickListener(this));
            }

            myPref = findPreference("button_updatepicons");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new PiconUpdateClickListener(this));
            }

            myPref = findPreference("button_playerpicons");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new PiconSettingsClickListener(this));
            }

            bindSummary(findPreference("edittext_picon_dir"));
            bindSummary(findPreference("picon_short_click"));
            bindSummary(findPreference("picon_long_click"));
            bindSummary(findPreference("edittext_user_ftp"));
            bindSummary(findPreference("edittext_host_ftp"));
            bindSummary(findPreference("edittext_portftp"));
            bindSummary(findPreference("picon_size"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Connection profile screen with new, edit and delete buttons. None of the three is
     * null-checked, so pref_profiles must define all of them.
     */
    public static class ProfilePreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_profiles);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.pref_connectionprofiles);

            Preference myPref = findPreference("button_profile_new");
            myPref.setOnPreferenceClickListener(new ProfileAddClickListener(this));

            myPref = findPreference("button_profile_edit");
            myPref.setOnPreferenceClickListener(new ProfileEditClickListener(this));

            myPref = findPreference("button_profile_delete");
            myPref.setOnPreferenceClickListener(new ProfileDeleteClickListener(this));
        }

        /**
         * The home button reopens the header list as a new activity.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Timeline layout screen: font and height get dedicated listeners with an initial summary, and
     * the description toggle gets its own listener.
     */
    public static class TimelinePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_timeline);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.timeline);

            Preference myPref = findPreference("timeline_font");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new TimelineFontChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("timeline_height");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new TimelineHeightChangeListener(this));
                updateSummary(myPref);
            }

            myPref = findPreference("timeline_desc");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new TimelineSettingsChangeListener(this));
            }

            // Height and font already have listeners, so bindSummary only takes effect for
            // "eventpopup_click".
            bindSummary(findPreference("timeline_height"));
            bindSummary(findPreference("timeline_font"));
            bindSummary(findPreference("eventpopup_click"));

            findPreference("timeline_font");
            DateFormatter df = AppUtils.dateFormatter;

            findPreference("timeline_height");
            findPreference("eventpopup_click");
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Timer screen: VPS options, default recording location, auto timer and the padding values
     * before and after a timer.
     */
    public static class TimerPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_timer);

            setHasOptionsMenu(true);

            currentTitle = getString(R.string.tab_timer);

            Preference myPref = findPreference("check_timer_vps");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new VpsDialogChangeListener(this));
            }

            myPref = findPreference("button_vps_services");
            if (myPref != null) {
                myPref.setOnPreferenceClickListener(new VpsDialogClickListener(this));
            }

            myPref = findPreference("default_movie_location");
            if (myPref != null) {
                // Position 0 of the choices is the localised "default" label, followed by each
                // known path in order. Example: paths [/media/hdd/movie, /media/usb] give three
                // entries. The array is built once, when the screen is created.
                PathHelper locations = AppUtils.getInstance(getActivity()).getPathHelper(null, true, false);
                String[] entries = new String[1 + locations.paths.size()];
                entries[0] = getActivity().getString(R.string.location_default);

                int i = 1;
                for (String loc : locations.paths) {
                    entries[i] = loc;
                    i++;
                }

                // Only a click listener is set, so the later bindSummary for this key still
                // installs the shared summaryListener.
                myPref.setOnPreferenceClickListener(new MovieLocationClickListener(this, entries));
            }

            myPref = findPreference("check_autotimer");
            if (myPref != null) {
                myPref.setOnPreferenceChangeListener(new AutotimerChangeListener(this));
            }

            findPreference("timer_before");
            DateFormatter df = AppUtils.dateFormatter;
            findPreference("timer_after");

            bindSummary(findPreference("timer_before"));
            bindSummary(findPreference("timer_after"));
            bindSummary(findPreference("default_movie_location"));
        }

        /**
         * The home button starts a new SettingsActivity instead of returning to the previous
         * fragment.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

    }
}
