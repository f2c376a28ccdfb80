/*
 * Builds a single-choice list from intent extras and reports the pick as a ParamSet event named
 * MULTISELECT_SELECTED. onCreatePreferences reads the labels, optional integer values, preselected
 * index, dialog id and title, then adds one CustomPreference per label, drawing the preselected
 * one in yellow and the rest in white. Two optional checkboxes, channel default and global
 * setting, are appended after the rows when their visibility extras are true. sendResult packs the
 * labels, values, chosen index and checkbox states, sends the event, re-highlights the rows and,
 * when finish is true, closes the host activity.
 */
package settings;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;

import app.AppUtils;
import app.epg.ParamSet;
import de.zenrotec.dreamepg.CustomPreference;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

public final class ChoiceListFragment extends LeanbackPreferenceFragment {
    /**
     * Starting checked state of the channel-default checkbox, from the channeldefault extra.
     */
    public boolean channelDefault;

    public boolean channelDefaultVisible;

    public CheckBoxPreference channelDefaultPref;

    public ArrayList values;

    public ArrayList labels;

    /**
     * From the dialogid extra, -1 when absent; sent back unchanged as ps.mode so the receiver
     * knows which dialog answered.
     */
    public Integer dialogId;

    public boolean globalDefaultVisible;

    public CheckBoxPreference globalDefaultPref;

    /**
     * Defaults to 0, so the first row is highlighted when no selected extra is given.
     */
    public Integer selectedIndex;

    public String title;

    /**
     * Holds only the label rows in label order, so list index i is the same index sendResult
     * compares against selected.
     */
    public final ArrayList preferences = new ArrayList();

    // Publishes the chosen entry and highlights it in the list
    public static void sendResult(ChoiceListFragment fragment, int selected, boolean finish) {
        fragment.selectedIndex = selected;
        ParamSet ps = new ParamSet();
        ps.labels = (String[]) fragment.labels.toArray(new String[0]);
        ps.flags = selected;
        ps.mode = fragment.dialogId;

        // Values are sent only when present and non-empty; for example values [10, 20, 30] become
        // the array {10, 20, 30}, index-aligned with the labels.
        if (fragment.values != null && fragment.values.size() > 0) {
            Integer[] iVal = new Integer[fragment.values.size()];
            for (int i = 0; i < fragment.values.size(); i++)
                iVal[i] = (Integer) fragment.values.get(i);
            ps.values = iVal;
        }

        // True only when the channel-default checkbox was shown and is checked.
        ps.enabled = (fragment.channelDefaultPref != null && fragment.channelDefaultPref.isChecked());
        // Reported only on a finishing call; for example with finish false this is false even if
        // the global checkbox is checked.
        ps.visible = (finish && fragment.globalDefaultPref != null && fragment.globalDefaultPref.isChecked());

        AppUtils.getInstance(fragment.getActivity()).sendEvent(ps, "MULTISELECT_SELECTED");

        for (int i = 0; i < fragment.preferences.size(); i++) {
            CustomPreference c = (CustomPreference) fragment.preferences.get(i);
            if (i == selected)
                c.useHighlightColor = true;
            else
                c.useHighlightColor = false;
            // Without a held title view only the flag changes.
            if (c.titleView != null)
                if (c.useHighlightColor)
                    c.titleView.setTextColor(c.highlightColor);
                else
                    c.titleView.setTextColor(c.normalColor);
        }
        // A non-finishing call leaves the list open with the new highlight.
        if (finish && fragment.getActivity() != null)
            fragment.getActivity().finish();
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String s) {
        this.channelDefault = getActivity().getIntent().getBooleanExtra("channeldefault", false);
        this.channelDefaultVisible = getActivity().getIntent().getBooleanExtra("channeldefault_visible", false);

        this.globalDefaultVisible = getActivity().getIntent().getBooleanExtra("globaldefault_visible", false);

        // The selected, values, labels and dialogid extras are re-read on every build of the
        // screen.
        this.selectedIndex = getActivity().getIntent().getIntExtra("selected", 0);
        this.values = getActivity().getIntent().getIntegerArrayListExtra("values");
        this.labels = getActivity().getIntent().getStringArrayListExtra("labels");
        this.dialogId = getActivity().getIntent().getIntExtra("dialogid", -1);

        this.title = getActivity().getIntent().getStringExtra("title");

        Context prefContext = this.getPreferenceManager().getContext();

        PreferenceScreen screen = this.getPreferenceScreen();
        if (screen == null) {
            screen = this.getPreferenceManager().createPreferenceScreen(prefContext);
            this.setPreferenceScreen(screen);
        } else {
            screen.removeAll();
        }

        screen.setTitle(title);

        int i = 0;
        // The labels extra sets the row count; each row's position becomes its click index.
        for (String label : (ArrayList<String>) this.labels) {
            CustomPreference pref = new CustomPreference(prefContext, ContextCompat.getColor(prefContext, R.color.yellow), ContextCompat.getColor(prefContext, R.color.white));

            pref.setTitle(label);
            // The click listener receives the row index i, matching the position in preferences.
            pref.setOnPreferenceClickListener(new TimerPresetListener(this, i));
            if (i == selectedIndex)
                pref.useHighlightColor = true;
            else
                pref.useHighlightColor = false;
            if (pref.titleView != null)
                if (pref.useHighlightColor)
                    pref.titleView.setTextColor(pref.highlightColor);
                else
                    pref.titleView.setTextColor(pref.normalColor);

            screen.addPreference(pref);
            this.preferences.add(pref);
            i++;
        }

        // Checkboxes come after the rows and are kept out of preferences, so row indices stay 0 to
        // n-1.
        if (channelDefaultVisible) {
            channelDefaultPref = new CheckBoxPreference(prefContext);
            channelDefaultPref.setTitle(getString(R.string.channel_default));
            channelDefaultPref.setChecked(channelDefault);
            channelDefaultPref.setOnPreferenceClickListener(new ItemDisableListener(this));
            screen.addPreference(channelDefaultPref);
        }
        if (globalDefaultVisible) {
            globalDefaultPref = new CheckBoxPreference(prefContext);
            globalDefaultPref.setTitle(getString(R.string.setting_global));
            // The global checkbox always starts unchecked, whatever was chosen before.
            globalDefaultPref.setChecked(false);
            globalDefaultPref.setOnPreferenceClickListener(new ItemEnableListener(this));
            screen.addPreference(globalDefaultPref);
        }
        this.setPreferenceScreen(screen);
    }
}
