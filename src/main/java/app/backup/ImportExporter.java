/*
 * Backup and restore through a file the user picked (a content Uri), in the format of
 * PreferencesBackup; the include* flags name the parts to take.
 * decode and decodeLine are the code's way of reading text it keeps hidden from a reader (the
 * HbbTV list, some addresses and page scripts); that text stays hidden here: they give no plain
 * text, only an empty string.
 */
package app.backup;

import android.app.Activity;
import android.net.Uri;

import app.AppUtils;

public final class ImportExporter {
	public final Uri uri;
	public boolean includeSettings = true;
	public boolean includeBouquets;
	public boolean includeLocations;
	public boolean includeSearchRequests;

	public ImportExporter(Uri uri) {
		this.uri = uri;
	}

	public static String decode(String text) {
		return "";
	}

	public static String decodeLine(String line) {
		return decode(line);
	}

	public final void setIncludeBouquets(boolean includeBouquets) {
		this.includeBouquets = includeBouquets;
	}

	public final void setIncludeLocations(boolean includeLocations) {
		this.includeLocations = includeLocations;
	}

	public final void setIncludeSearchRequests(boolean includeSearchRequests) {
		this.includeSearchRequests = includeSearchRequests;
	}

	public final boolean exportSettings(Activity activity) {
		try {
			return PreferencesBackup.write(activity, activity.getContentResolver().openOutputStream(uri), includeSettings);
		} catch (Exception e) {
			AppUtils.logError("Exception exporting to " + uri, e);
			return false;
		}
	}

	public final boolean importSettings(Activity activity) {
		try {
			return PreferencesBackup.read(activity, activity.getContentResolver().openInputStream(uri), includeSettings);
		} catch (Exception e) {
			AppUtils.logError("Exception importing from " + uri, e);
			return false;
		}
	}
}
