/*
 * Starts the downloads of recordings and of URLs: startDownload stores a download (the downloads
 * table, state 0) in the download folder of the settings, startDownloads starts the download
 * service, which takes the waiting downloads one by one (FetchDownloadServiceTV.checkDownloads).
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.util.UUID;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.StorageInfo;

import de.zenrotec.dreamepg.FetchDownloadServiceTV;

public final class DownloadUrlHandler {
	public static DownloadUrlHandler instance;
	public Context context;

	public DownloadUrlHandler(Context context) {
		this.context = context;
	}

	public static DownloadUrlHandler getInstance(Context context) {
		if (instance == null)
			instance = new DownloadUrlHandler(context);
		if (context != null)
			instance.context = context;
		return instance;
	}

	public static String getFileExtension(String path) {
		if (path != null && path.lastIndexOf(".") > path.lastIndexOf("/"))
			return path.substring(path.lastIndexOf("."));
		return ".ts";
	}

	public final String getDownloadDir() {
		String dir = AppPreferences.getInstance().getStringWithDefault("download_location", "Downloads");
		if ("Downloads".equals(dir))
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		return dir.endsWith("/") ? dir : dir + "/";
	}

	// Resumes waiting downloads at the start
	public final void start() {
		startDownloads();
	}

	public final void startDownloads() {
		AppUtils.startServiceSafe(context, new Intent(context, FetchDownloadServiceTV.class));
	}

	public final void startDownload(String url) {
		startDownload(url, null);
	}

	public final void startDownload(String url, String name) {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		if (name == null || name.length() == 0)
			name = fileName;
		String id = UUID.randomUUID().toString();
		StorageInfo download = new StorageInfo(id, name, url, getDownloadDir() + id + getFileExtension(fileName), null, null);
		AppUtils.getInstance(context).getDatabase().addDownload(download);
		startDownloads();
	}

	// A download URL sent to the web service
	public final void handleDownloadUrl(String url, String name) {
		startDownload(url, name);
	}
}
