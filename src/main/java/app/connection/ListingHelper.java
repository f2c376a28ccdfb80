/*
 * Static helpers for list cursors, update scheduling, the device ID and purchase flags, plus a
 * lazily created singleton that owns the folder repository. The cursor helpers prepend marker rows
 * through a MergeCursor, so the markers come first and the data rows follow. Each marker row
 * carries -1 as id and a tag such as "TIMELINE#" or "REFRESH#" in the third column. Preferences
 * are read and written through Prefs, either with a context or through its no-argument instance.
 */
package app.connection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import app.epg.FolderNode;
import app.epg.PathHelper;
import app.epg.rows.FolderRepository;
import app.format.Database;
import app.AppUtils;

import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public final class ListingHelper {

	/**
	 * Set by the first getInstance call and reused afterwards.
	 */
	public static ListingHelper instance;

	public FolderRepository repository;

	/**
	 * Puts one TIMELINE# row, with the title in the 13th column, before the data. The marker array
	 * has 22 values and must match offlineData's column count, since MatrixCursor.addRow rejects
	 * rows of any other length.
	 */
	public static MergeCursor timelineCursor(Cursor offlineData, String title) {
		MatrixCursor matrixCursor = new MatrixCursor(offlineData.getColumnNames());
		Object[] first = { -1, null, "TIMELINE#", null, null, null, null, null, null, null, null, null, title, null, null, null, null, null, null,
				null, null, null };
		matrixCursor.addRow(first);
		Cursor[] cursors = { matrixCursor, offlineData };
		MergeCursor result = new MergeCursor(cursors);
		return result;
	}

	/**
	 * Same 22-value layout as timelineCursor, with the CHANNELLIST# tag.
	 */
	public static MergeCursor channelListCursor(Cursor offlineData, String title) {
		MatrixCursor matrixCursor = new MatrixCursor(offlineData.getColumnNames());
		Object[] first = { -1, null, "CHANNELLIST#", null, null, null, null, null, null, null, null, null, title, null, null, null, null, null, null,
				null, null, null };
		matrixCursor.addRow(first);
		Cursor[] cursors = { matrixCursor, offlineData };
		MergeCursor result = new MergeCursor(cursors);
		return result;
	}

	/**
	 * Returns false after scheduling an update one minute ahead when the last update failed, was
	 * skipped, is too old or was never recorded. Returns true when no retry is needed or the check
	 * is switched off.
	 */
	public static boolean checkResumeUpdate(Context c) {
		if (Prefs.getInstance(c).getBoolean("check_resumeupdate", true)) {
			// Check if last update failed
			boolean lastUpdateFailed = Prefs.getInstance(c).getBoolean("lastUpdateFailed", false);
			// reset flag
			Prefs.getInstance(c).putBoolean("lastUpdateFailed", false);

			String lastAutoUpdate = Prefs.getInstance(c).getString("last_autoupdate", null);
			String nextAutoUpdate = Prefs.getInstance(c).getString("next_autoupdate", null);

			AppUtils.log("Last update: " + lastAutoUpdate + " Next update: " + nextAutoUpdate, false, false, false);

			// Check if an update was skipped
			if (!lastUpdateFailed) {
				// Both timestamps must be present and non-empty; otherwise neither the skip check
				// nor the age check runs.
				if (nextAutoUpdate != null && nextAutoUpdate.length() > 0 && lastAutoUpdate != null && lastAutoUpdate.length() > 0) {
					try {
						Date dateNextAutoUpdate = Database.getInstance().parseDate(nextAutoUpdate);
						Date dateLastAutoUpdate = Database.getInstance().parseDate(lastAutoUpdate);
						Date now = new Date();
						// Check additionally if last auto update < next auto update && next alarm is already in the past
						if (dateLastAutoUpdate.before(dateNextAutoUpdate) && dateNextAutoUpdate.before(now)) {
							AppUtils.log("Skipped update. Retrying.", false, false, false);
							lastUpdateFailed = true;
						}
						// Check additionally if last auto update is later than configured interval
						Calendar calendarOldestLastAutoUpdate = Calendar.getInstance();
						// Add one more day compared to key interval
						int ageDays = Integer.valueOf(Prefs.getInstance(c).getString("update_interval", "0")) + 1;
						calendarOldestLastAutoUpdate.setTime(dateNextAutoUpdate);
						calendarOldestLastAutoUpdate.add(Calendar.DAY_OF_YEAR, ageDays * -1);
						// Milliseconds, hours and minutes are zeroed; seconds keep the value taken
						// from the next-update time.
						calendarOldestLastAutoUpdate.set(Calendar.MILLISECOND, 0);
						calendarOldestLastAutoUpdate.set(Calendar.HOUR_OF_DAY, 0);
						calendarOldestLastAutoUpdate.set(Calendar.MINUTE, 0);
						if (dateLastAutoUpdate.getTime() < calendarOldestLastAutoUpdate.getTimeInMillis()) {
							AppUtils.log("Last update too old. Retrying.", false, false, false);
							lastUpdateFailed = true;
						}
					} catch (Exception e) {
						// Do nothing
					}
				}
			}

			// If last update failed => add new job to enforce update to be run
			if (lastUpdateFailed || lastAutoUpdate == null) {
				// Also reached when no last update was ever stored. The alarm uses the stored
				// data-update switch and interval and fires one minute from now.
				AppUtils.log("Last update failed. Trying again", false, false, false);
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MINUTE, 1);
				AlarmManagerReceiver.setupAlarm(c, Prefs.getInstance(c).getBoolean("check_dataupdate", AppUtils.getSettings(c).isDataUpdateEnabled()),
						Prefs.getInstance(c).getString("update_interval", "0"), cal.getTimeInMillis(), false, 124);

				// Only this retry path returns false.
				return false;
			}
		}
		return true;
	}

	public static ListingHelper getInstance() {
		if (instance == null)
			instance = new ListingHelper();

		return instance;
	}

	/**
	 * Lookup order: the stored USED_MAC_ID, then the first device ID that is non-empty after
	 * removing colons, then a random number. Whichever value is chosen is stored, so later calls
	 * return it unchanged.
	 */
	public static String getMacId(final Activity hostActivity) {
		// First lookup key
		final String macId = Prefs.getInstance().getString("USED_MAC_ID", "").trim();
		if (macId.length() > 0)
			return macId;

		List<String> macAddresses = AppUtils.getDeviceIds(hostActivity);
		if (macAddresses.size() > 0) {
			for (String macAddress : macAddresses) {
				String nextAddress = macAddress.replace(":", "").trim();
				if (nextAddress.length() > 0) {
					// Update key for further lookups
					Prefs.getInstance().putString("USED_MAC_ID", nextAddress);
					return nextAddress;
				}
			}
		}

		// When no network connections available => generate ID and save it
		// Add 10000000 to avoid any 0 at the leading position
		final String randomId = String.valueOf(new Random().nextInt(99999999) + 10000000);
		// nextInt(99999999) + 10000000 yields 10000000 to 109999998, so the generated ID has 8 or
		// 9 digits and never starts with 0.
		Prefs.getInstance().putString("USED_MAC_ID", randomId);
		return randomId;
	}

	/**
	 * The yyyyMMW pattern gives year, month and week of month. Two checks in the same week of the
	 * same month therefore match, and a week spanning two months gives two different values. Any
	 * exception counts as already checked.
	 */
	public static boolean isPurchaseCheckedThisWeek() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMW");

			return sdf.format(new Date()).equals(Prefs.getInstance().getString("PURCHASE_CHK_DATE", ""));
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Reads a boolean stored under a fixed key; false when it is absent.
	 */
	public static boolean isPurchased() {
		return Prefs.getInstance().getBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9",
				false);
	}

	/**
	 * True for any non-empty stored token.
	 */
	public static boolean hasPurchaseToken() {
		String token = Prefs.getInstance().getString("PURCHASE_TOKEN", "");
		return token.length() > 0;
	}

	/**
	 * Stores the same yyyyMMW string that isPurchaseCheckedThisWeek compares against; errors are
	 * ignored.
	 */
	public static void savePurchaseCheckDate() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMW");
			Prefs.getInstance().putString("PURCHASE_CHK_DATE", sdf.format(new Date()));
		} catch (Exception e) {
		}
	}

	/**
	 * Always adds REFRESH# and LIST# rows with the path in the fourth column. If the path resolves
	 * to a folder, it then adds one row more: a FOLDER_SUBDIR# row for a single playable child, or
	 * a second LIST# row plus a FOLDER_MENU# row when there are several, or a second LIST# row
	 * when there are none. Example: three playable children give REFRESH#, LIST#, LIST#,
	 * FOLDER_MENU#. These marker arrays have 23 values, so c needs 23 columns.
	 */
	public final MergeCursor refreshCursor(Cursor c, String path, Context context) {
		MatrixCursor matrixCursor = new MatrixCursor(c.getColumnNames());
		Object[] first = { -1, null, "REFRESH#", path, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null };
		matrixCursor.addRow(first);

		Object[] firstList = { -1, null, "LIST#", path, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null };
		matrixCursor.addRow(firstList);

		// The assignment also caches the repository in the field.
		FolderNode startNode = FolderRepository.getFolder(path, (repository = getRepository(context)).rootNode);

		if (startNode != null) {
			// Only 1 sub directory left
			if (startNode.getPlayableChildren().size() == 1) {
				// Add a row for the remaining sub directory
				for (FolderNode folderNode : (List<FolderNode>) startNode.getPlayableChildren()) {
					Object[] third = { -1, null, "FOLDER_SUBDIR#", folderNode.getName(), folderNode.path, null, null, null, null, null, null, null, null,
							null, null, null, null, null, null, null, null, null, null };
					matrixCursor.addRow(third);
				}
			}
			else {
				if (startNode.getPlayableChildren().size() > 0) {
					Object[] sub1 = { -1, null, "LIST#", path, null, null, null, null, null, null, null, null, null, null,
							null, null, null, null, null, null, null, null, null };
					matrixCursor.addRow(sub1);

					// The stored count is of all children, not only the playable ones checked
					// above.
					Object[] sub2 = { -1, null, "FOLDER_MENU#", path, startNode.children.size(), null, null, null, null, null, null, null, null,
							null, null, null, null, null, null, null, null, null, null };
					matrixCursor.addRow(sub2);
				}
				else {
					Object[] fourth = { -1, null, "LIST#", path, null, null, null, null, null, null, null, null, null, null,
							null, null, null, null, null, null, null, null, null };
					matrixCursor.addRow(fourth);
				}
			}
		}

		Cursor[] cursors = { matrixCursor, c };
		MergeCursor result = new MergeCursor(cursors);
		return result;
	}

	public final FolderRepository getRepository(Context context) {
		if (repository == null)
			repository = new FolderRepository(context);
		return repository;
	}

	/**
	 * Returns the folder's location relative to the root, separated by " > ", or null when the
	 * folder is unknown or the result has no separator. Example: root "/m", default label L, node
	 * "/m/a/b/". Replacing the root gives "L/a/b/", dropping the last character and swapping
	 * slashes gives "L>a>b", and the result is "L > a > b".
	 */
	public final String getFolderPath(Activity hostActivity, String path) {
		FolderNode folderNode = FolderRepository.getFolder(path, (repository = getRepository(hostActivity)).rootNode);
		if (folderNode != null) {
			String location = hostActivity.getString(R.string.location_default);
			String rootPath = AppUtils.getSettings(hostActivity).getRootPath(false);
			String nodePath = folderNode.path;
			// Show the path relative to the root folder, separated by ">"
			if (!PathHelper.isSamePath(rootPath, nodePath)) {
				if (nodePath.length() > 0) {
					if (nodePath.startsWith(rootPath)) {
						nodePath = nodePath.replace(rootPath, location).trim();
					}
					// A path of one character or less, such as "/", becomes empty, which leads to
					// null below.
					if (nodePath.length() > 1) {
						String trimmed = nodePath.substring(0, nodePath.length() - 1).replace("/", ">").trim();
						if (trimmed.startsWith("> ")) {
							trimmed = trimmed.substring(2);
						}
						location = (trimmed.startsWith(">") ? trimmed.substring(1) : trimmed).trim();
					}
					else {
						location = "";
					}
				}
				else {
					location = "";
				}
			}
			String displayPath = location.replace(">", " > ");
			// A folder equal to the root keeps the plain default label, so it also yields null
			// unless that label contains ">".
			if (!displayPath.contains(">"))
				return null;
			return displayPath;
		}
		return null;
	}
}
