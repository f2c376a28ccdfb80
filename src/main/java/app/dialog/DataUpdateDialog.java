/*
 * Builds the data-update choice dialog: fixed boxes for timers, movies, movie locations, tags,
 * provider, cover, EPG and bouquets, plus one generated box per bouquet known to AppUtils.
 * forceUpdate selects the preference set that is read and written: the plain DATAUPDATE_CONTENT_*
 * keys when true, or the *_LAST keys when false. onCreateDialog must run before saveSettings,
 * because it assigns the check box fields and fills checkBoxes. The three buttons go to
 * DataUpdateClickListener with a mode each.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.Bouquet;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class DataUpdateDialog extends BaseDialogFragment {
	/**
	 * Master EPG box, whose listener sets every entry of checkBoxes to its own state.
	 */
	public CheckBox epgCheckBox;
	/**
	 * Maps each bouquet to its own check box. It is filled in onCreateDialog and read by
	 * saveSettings and DataUpdateCheckListener. HashMap order is unspecified, so the stored name
	 * list need not follow the on-screen order.
	 */
	public final HashMap<Bouquet, CheckBox> checkBoxes = new HashMap<>();
	/**
	 * True uses the plain keys and hides the bouquets box; false uses the *_LAST keys.
	 */
	public boolean forceUpdate = false;
	public CheckBox moviesCheckBox;
	public CheckBox bouquetsCheckBox;
	public CheckBox movieLocationsCheckBox;
	public CheckBox tagsCheckBox;
	public CheckBox timerCheckBox;
	public CheckBox coverCheckBox;
	public CheckBox providerCheckBox;

	/**
	 * Writes the current box states to preferences and relies on onCreateDialog having assigned
	 * every field.
	 */
	public final void saveSettings() {

		if (forceUpdate) {
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_TIMER", this.timerCheckBox.isChecked());
			// In forced mode the bouquets flag is stored as true whatever its hidden box shows.
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_BOUQUETS", true);
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_MOVIES", this.moviesCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", this.movieLocationsCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_TAGS", this.tagsCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_PROVIDER", this.providerCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_COVER", this.coverCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_EPG", this.epgCheckBox.isChecked());

			// The EPG detail list is rebuilt only while EPG is checked; otherwise it is stored as
			// an empty string. Example: checked bouquets "News" and "Film, Kids" are stored as
			// News,Film#31# Kids, in map order.
			if (this.epgCheckBox.isChecked()) {
				// Commas inside bouquet names are escaped as #31# in the stored list
				StringBuilder details = new StringBuilder();
				for (Bouquet b : this.checkBoxes.keySet()) {
					if (this.checkBoxes.get(b).isChecked()) {
						// The first selected name starts the builder and later names are prefixed
						// with a comma. With no bouquet checked, the stored value is empty.
						if (details.length() == 0) {
							details = new StringBuilder(b.bouquetName.replace(",", "#31#"));
						} else {
							details.append(",").append(b.bouquetName.replace(",", "#31#"));
						}
					}
				}
				AppPreferences.init(getHostActivity()).setString("DATAUPDATE_CONTENT_EPG_DETAILS", details.toString());
			} else {
				AppPreferences.init(getHostActivity()).setString("DATAUPDATE_CONTENT_EPG_DETAILS", "");
			}

		} else {
			// Non-forced mode stores only the eight flags under the *_LAST keys and leaves the EPG
			// detail list as it was.
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_TIMER_LAST", this.timerCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_BOUQUETS_LAST", this.bouquetsCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_MOVIES_LAST", this.moviesCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST", this.movieLocationsCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_TAGS_LAST", this.tagsCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_PROVIDER_LAST", this.providerCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_COVER_LAST", this.coverCheckBox.isChecked());
			AppPreferences.init(getHostActivity()).setBoolean("DATAUPDATE_CONTENT_EPG_LAST", this.epgCheckBox.isChecked());
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_dialog_dataupdate, null);
		this.epgCheckBox = (CheckBox) v.findViewById(R.id.checkBoxEPG);
		this.moviesCheckBox = (CheckBox) v.findViewById(R.id.checkBoxMovies);
		this.movieLocationsCheckBox = (CheckBox) v.findViewById(R.id.checkBoxMovieLocations);
		this.tagsCheckBox = (CheckBox) v.findViewById(R.id.checkBoxTags);
		this.timerCheckBox = (CheckBox) v.findViewById(R.id.checkBoxTimer);
		this.coverCheckBox = (CheckBox) v.findViewById(R.id.checkBoxCover);
		this.providerCheckBox = (CheckBox) v.findViewById(R.id.checkBoxProvider);
		this.bouquetsCheckBox = (CheckBox) v.findViewById(R.id.checkBoxBouquets);
		TableRow titleRow = (TableRow) v.findViewById(R.id.tableRowTitleBqs);
		LinearLayout tableLayout = (LinearLayout) v.findViewById(R.id.linearLayoutServices);
		ArrayList<String> bouquets = new ArrayList();
		// The defaults given with the keys are true for timer, movies, tags, EPG and bouquets, and
		// false for movie locations, provider and cover.
		if (this.forceUpdate) {
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_TIMER", true, this.timerCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_MOVIES", true, this.moviesCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_MOVIELOCATIONS", false, this.movieLocationsCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_TAGS", true, this.tagsCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_PROVIDER", false, this.providerCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_COVER", false, this.coverCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_EPG", true, this.epgCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_BOUQUETS", true, this.bouquetsCheckBox);
		} else {
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_TIMER_LAST", true, this.timerCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_MOVIES_LAST", true, this.moviesCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST", false, this.movieLocationsCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_TAGS_LAST", true, this.tagsCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_PROVIDER_LAST", false, this.providerCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_COVER_LAST", false, this.coverCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_EPG_LAST", true, this.epgCheckBox);
			androidx.mediarouter.media.c_2.setCheckedFromPreference(this, "DATAUPDATE_CONTENT_BOUQUETS_LAST", true, this.bouquetsCheckBox);
		}

		// Forced mode hides the bouquets box and its title row, which matches saveSettings storing
		// the bouquets flag as true.
		if (this.forceUpdate) {
			this.bouquetsCheckBox.setVisibility(View.GONE);
			titleRow.setVisibility(View.GONE);
		}
		// Preselected names come from the detail preference. The default ALL selects every known
		// bouquet; any other value is split on commas, and each #31# is turned back into a comma.
		// If EPG is unchecked the list stays empty, so no bouquet box starts checked.
		if (this.epgCheckBox.isChecked()) {
			String epgDetails = AppPreferences.init(this.getHostActivity()).getStringWithDefault("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL");
			if (epgDetails.equals("ALL")) {
				for (Bouquet b : (List<Bouquet>) AppUtils.getInstance(this.getHostActivity()).getBouquets()) {
					bouquets.add(b.bouquetName);
				}
			} else {
				String[] x = epgDetails.split(",");
				for (String s : x) {
					String b = s.replace("#31#", ",");
					bouquets.add(b);
				}
			}
		}
		// Each box starts checked only if its bouquet's name is in the preselected list, so stored
		// names that match no current bouquet are simply ignored.
		for (Bouquet b : (List<Bouquet>) AppUtils.getInstance(this.getHostActivity()).getBouquets()) {
			final CheckBox cb = new CheckBox(new ContextThemeWrapper(this.getHostActivity(), R.style.WizardFormLabelCheckbox));
			cb.setText(b.bouquetName);
			cb.setTextColor(AppUtils.getInstance(this.getHostActivity()).getThemeColor(R.attr.color_text_title));
			cb.setChecked(bouquets.contains(b.bouquetName));
			AppUtils.getInstance(this.getHostActivity()).styleCheckBox(cb, this.getHostActivity());
			cb.setOnCheckedChangeListener(new CheckedChangeListener(this, cb, 0));
			tableLayout.addView(cb);
			this.checkBoxes.put(b, cb);
		}
		// The listener is attached only after all states are restored, so restoring the EPG box
		// does not fire the select-all handler.
		epgCheckBox.setOnCheckedChangeListener(new DataUpdateCheckListener(this, 0));
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme());
		builder.setTitle(R.string.update_data_title);
		builder.setView(v);
		builder.setCancelable(true);
		// DataUpdateClickListener receives mode 2 for OK, 1 for cancel and 0 for the default
		// button.
		builder.setPositiveButton(R.string.ok, new DataUpdateClickListener(this, 2));
		builder.setNegativeButton(R.string.cancel, new DataUpdateClickListener(this, 1));
		builder.setNeutralButton(R.string.default_dataupdate, new DataUpdateClickListener(this, 0));
		return builder.create();
	}
}
