/*
 * Opens the system document picker so the user can pick a backup file, and sends the result back
 * to the admin fragment with request code 2. The suggested file name depends on the AppUtils.busy
 * and AppUtils.stopped flags.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.provider.DocumentsContract;

import app.AppUtils;

public final class BackupFileClickListener implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.AdminPreferenceFragment fragment;

	public BackupFileClickListener( SettingsActivity.AdminPreferenceFragment fragmentArg )
	{
		fragment = fragmentArg;
	}

	@Override
	public final boolean onPreferenceClick( Preference preference )
	{
		// If either flag is set, the player backup name is used; otherwise the EPG backup name is
		// used.
		String bkpFileName = (AppUtils.busy || AppUtils.stopped) ? "dreamPlayerBackup.bkp" : "dreamEPGBackup.bkp";
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, bkpFileName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// EXTRA_INITIAL_URI exists only from API 26. It starts the picker in the Downloads
				// folder of primary external storage.
				intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS));
			}
		// The platform delivers the picked file to this fragment's onActivityResult, tagged with
		// 2.
		fragment.startActivityForResult(intent, 2);
		// Returning false reports the click as not consumed.
		return false;
	}

}
