/*
 * Builds the timeshift and recording settings screen and restores its defaults. When AppUtils
 * reports a FAT32 device, the timeshift and download location lists are rebuilt from the storage
 * directories found on the device. getTimeshiftDirs collects those directories as LabeledFlag
 * items. toEntries turns them into labels with free space and into path values, and
 * refreshLocations puts both into a CustomListPreference. Wherever the fragment has no activity,
 * TVVideoActivity.mainActivity is used as the Context instead.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.epg.LabeledFlag;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;

public final class TimeshiftSettingsFragment extends BaseSettingsFragment {

	/**
	 * Returns one item per choice, in order, so the label array and the value array built from the
	 * same list line up. With extPaths the item is the raw path in subtitle; otherwise it is the
	 * title, with the free space added in parentheses when it can be measured.
	 */
	public static CharSequence[] toEntries(final ArrayList<LabeledFlag> choices, final boolean extPaths) {
		final ArrayList<CharSequence> entries = new ArrayList<>();

		for (final LabeledFlag choice : choices) {
			if (extPaths) {
				entries.add(choice.subtitle);
				continue;
			}

			// -1 marks "size unknown". If StatFs fails for the path, the label falls back to the
			// plain title with no size.
			long freeSpace = -1;
			try {
				// Create a StatFs object with the path
				final StatFs stat = new StatFs(choice.subtitle);

				// Calculate free space (each block contains 'blockSize' number of bytes)
				freeSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

			} catch (final Exception e) {
				AppUtils.logException("Exception", e);

				freeSpace = -1;
			}

			String originalTitle = choice.title;
			if (freeSpace != -1) {
				final StringBuilder builder = StringUtils.createBuilder(originalTitle, " (");

				// Bytes are converted to whole mebibytes, then divided by 1000 to display GB.
				// Example: 5 GiB free gives sizeMb 5120, shown as "5.1 GB". For a checked choice
				// the estimate is GB × 10 / 2, so 5.12 becomes "~25.6 Min", which works out to
				// five minutes per GB.
				final int sizeMb = (int) ((freeSpace / 1024.0) / 1024.0);
				final NumberFormat nf = new DecimalFormat("0.0");

				if (choice.checked) {
					originalTitle = nf.format(sizeMb / 1000.0) + " GB" + " / ~" + nf.format((sizeMb / 1000.0 * 10) / 2) + " Min";
				} else {
					originalTitle = nf.format(sizeMb / 1000.0) + " GB";
				}

				originalTitle = StringUtils.joinWith(builder, originalTitle, ")");
			}

			entries.add(originalTitle);
		}

		final CharSequence[] entriesArray = new CharSequence[entries.size()];
		return entries.toArray(entriesArray);
	}

	@Override
	public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
		final String key = getArguments().getString("root", null);
		final int preferenceResId = getArguments().getInt("preferenceResource");

		if (key == null) {
			addPreferencesFromResource(preferenceResId);
		} else {
			setPreferencesFromResource(preferenceResId, key);
		}

		super.onCreatePreferences(savedInstanceState, rootKey);

		((CustomListPreference) findPreference("timeshift_location")).setOnPreferenceChangeListener(new TimeshiftDirChangeListener(this));
		findPreference("download_location").setOnPreferenceChangeListener(new RecordDirChangeListener(this));
		findPreference("download_location").setOnPreferenceClickListener(new DownloadLocationClickListener(this));
		findPreference("timeshift_location").setOnPreferenceClickListener(new TimeshiftClickListener(this));
		findPreference("buttonDownloadDirect").setOnPreferenceClickListener(new RecordingDirClickListener(this));
		findPreference("buttonManagePaths").setOnPreferenceClickListener(new RecordingPathClickListener(this));
		findPreference("fat32_recording").setOnPreferenceChangeListener(new Fat32HintListener(this));
		findPreference("fat32_timeshift").setOnPreferenceChangeListener(new Fat32WarningListener(this));

		// The location lists are rebuilt only on devices AppUtils reports as FAT32; otherwise both
		// preferences keep the entries from the resource.
		if (AppUtils.from(getActivity() == null ? TVVideoActivity.mainActivity : getActivity()).isFat32Device(getActivity())) {
			refreshLocations("timeshift_location", true);
			refreshLocations("download_location", false);
		}

		PreferenceSettingsFragment.bindSummary(findPreference("timer_before"));
		PreferenceSettingsFragment.bindSummary(findPreference("timer_after"));
		PreferenceSettingsFragment.bindSummary(findPreference("record_jump"));
		PreferenceSettingsFragment.bindSummary(findPreference("record_jump_1_3"));
		PreferenceSettingsFragment.bindSummary(findPreference("record_jump_4_6"));
		PreferenceSettingsFragment.bindSummary(findPreference("record_jump_7_9"));
	}

	@Override
	public final void resetDefaults() {
		// Both locations reset to the "Downloads" label, and the jump values reset to 30, 30, 60
		// and 300. The record settings activity is then restarted and this one finished, so the
		// screen shows the new values.
		AppPreferences.init(getActivity()).setBoolean("movie_direct", true);
		AppPreferences.init(getActivity()).setBoolean("save_movie_pos", true);
		AppPreferences.init(getActivity()).setBoolean("fat32_recording", true);
		AppPreferences.init(getActivity()).setBoolean("use_timeshift", true);
		AppPreferences.init(getActivity()).setBoolean("fat32_timeshift", true);
		AppPreferences.init(getActivity()).setString("download_location", "Downloads");
		AppPreferences.init(getActivity()).setString("timeshift_location", "Downloads");
		AppPreferences.init(getActivity()).setInt(2, "timer_before");
		AppPreferences.init(getActivity()).setInt(7, "timer_after");
		AppPreferences.init(getActivity()).setInt(30, "record_jump");
		AppPreferences.init(getActivity()).setInt(30, "record_jump_1_3");
		AppPreferences.init(getActivity()).setInt(60, "record_jump_4_6");
		AppPreferences.init(getActivity()).setInt(5 * 60, "record_jump_7_9");

		final Intent refresh = new Intent(getActivity(), SettingsRecordActivity.class);
		getActivity().startActivity(refresh);
		getActivity().finish();
	}

	/**
	 * The timeshift flag is passed on as onlyDownloadDir, which sets the LabeledFlag flag that
	 * toEntries checks before adding the minutes estimate. Labels become the entries and raw paths
	 * the entry values, and any failure is logged, leaving the preference as it was.
	 */
	public final void refreshLocations(final String location, final boolean timeshift) {
		try {
			final CustomListPreference customListPreference = (CustomListPreference) findPreference(location);
			final ArrayList<LabeledFlag> timeshiftDirs = getTimeshiftDirs(AppUtils.from(getActivity() == null ? TVVideoActivity.mainActivity : getActivity()).canUseExternalStorage(getActivity() == null ? TVVideoActivity.mainActivity : getActivity()), timeshift);

			customListPreference.setEntries(toEntries(timeshiftDirs, false));
			customListPreference.setEntryValues(toEntries(timeshiftDirs, true));

			PreferenceSettingsFragment.bindSummary(findPreference(location));
		} catch (final Exception e) {
			AppUtils.logException("Exception", e);
		}
	}

	public final ArrayList<LabeledFlag> getTimeshiftDirs(final boolean useExternalStorage, final boolean onlyDownloadDir) {
		final ArrayList<LabeledFlag> list = new ArrayList<>();

		// The public Downloads directory is always the first item, whether or not external storage
		// may be used.
		LabeledFlag title = new LabeledFlag("Downloads", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), onlyDownloadDir);
		list.add(title);

		if (useExternalStorage) {
			try {
				Context context = getActivity();

				if (context == null) {
					context = TVVideoActivity.mainActivity;
				}

				// getExternalFilesDirs can return null for storage that is not available, so those
				// items are dropped before use.
				final File[] results = context.getExternalFilesDirs(null);

				final ArrayList<File> fileList = new ArrayList<>();
				for (final File result : results) {
					if (result != null)
						fileList.add(result);
				}

				// Below Android 10 (Q), every directory directly under /storage/ is also offered;
				// listFiles returns null when it cannot read the folder, which is replaced by an
				// empty array.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					// Scan for USB devices
					final File storageDir = new File("/storage/");
					File[] subdirs = storageDir.listFiles();
					if (subdirs == null)
						subdirs = new File[0];
					Objects.requireNonNull(subdirs);
					for (final File subdir : subdirs)
						if (subdir.isDirectory()) {
							fileList.add(subdir);
						}
				}

				for (final File f : fileList) {

					AppUtils.logMessage("Timeshift dir: " + f.getPath(), false, false, false);
					// mkdirs creates the app's own folders when they do not exist yet. A path
					// containing the package name is cut just before the separator that precedes
					// it, so "/storage/emulated/0/Android/data/<pkg>/files" is labelled
					// "/storage/emulated/0/Android/data".
					f.mkdirs();
					String shortName = f.getPath();

					Context context2 = getActivity();

					if (context2 == null) {
						context2 = TVVideoActivity.mainActivity;
					}

					if (shortName.contains(context2.getPackageName())) {
						Context context3 = getActivity();

						if (context3 == null) {
							context3 = TVVideoActivity.mainActivity;
						}

						shortName = shortName.substring(0, shortName.indexOf(context3.getPackageName()) - 1);
					}
					title = new LabeledFlag(shortName, f.getAbsolutePath(), onlyDownloadDir);
					list.add(title);
					AppUtils.logMessage("Dir: " + f.getParent() + "/" + f.getName() + "/" + f + " Free Space: " + f.getFreeSpace(), false, false, false);

				}
			} catch (final Exception e) {
				// One failure stops the scan, but the items already added, including Downloads,
				// are still returned.
				AppUtils.logException("Exception in getTimeshiftDirs", e);
			}
		}

		return list;
	}
}
