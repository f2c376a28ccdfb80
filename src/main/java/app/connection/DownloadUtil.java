/*
 * Downloads an HTTP stream to local files in one of three modes: a plain file download, a
 * recording tracked through a StorageInfo row, or a timeshift buffer. download chooses how to open
 * the connection and then copies the body in a read loop. Every 500 reads it updates the
 * notification and checks free space, and for timeshift and recordings it rolls over to a new part
 * file once the current one passes a size limit. Progress and results go out through database
 * updates and named events. Cancellation comes from the shared AppUtils flags, which the loop
 * polls before each write.
 */
package app.connection;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;

import androidx.core.app.NotificationCompat;

import app.AppUtils;
import app.WebifConnection;
import app.epg.StorageInfo;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.time.DateFormatter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

public final class DownloadUtil {

    /**
     * Message of the last exception caught by download; cleared at the start of each call and
     * shared by all instances.
     */
    public static String lastError = "";
    /**
     * Start time of each timeshift part, keyed by part index starting at 0; replaced with a new
     * map at each timeshift start.
     */
    public static HashMap startTimes;
    /**
     * Directory that receives the download and its part files, set from downloadPath on each call.
     */
    public File downloadDir;

    /**
     * Bytes usable on the file system holding the path: block size times blocks available to the
     * app, e.g. 4096 × 1,000,000 = 4,096,000,000.
     */
    public static long getAvailableSpace(final File file) {
        final StatFs statFs = new StatFs(file.getAbsolutePath());
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }

    /**
     * Compares whole megabytes with a strict greater-than, so equal amounts fail: 300 MB required
     * with exactly 300 MB free returns false. Any exception is logged and also gives false.
     */
    public static boolean hasFreeSpace(String path, long requiredBytes) {
        try {
            File file = new File(path);
            long requiredMB = requiredBytes / 1024 / 1024;
            long availableMB = file.getFreeSpace() / 1024 / 1024;
            return availableMB > requiredMB;
        } catch (Exception e) {
            AppUtils.logError("isFreeSpaceAvailable", e);
            return false;
        }
    }

    /**
     * Returns true only when the stream ends without cancellation or exception; on an exception
     * lastError holds its message. totalSizeKB below is the expected size in units of 100 bytes,
     * used both as the notification progress maximum and for percentages.
     */
    public final boolean download(final Context context, final String urlString, final String downloadPath, final String fileName, final NotificationCompat.Builder builder, final NotificationManager notificationManager, final int notificationId, final long fileSize, final boolean isTimeshift, final boolean isRecording, final StorageInfo storageInfo) {
        HttpURLConnection httpUrlConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File targetFile;
        // Clear the cancellation flag for this mode first, so a cancel left over from an earlier
        // run does not stop this one at its first read.
        if (isTimeshift) {
            AppUtils.timeshiftCancelled = false;
        } else {
            if (isRecording) {
                AppUtils.recordingCancelled = false;
            } else {
                final DateFormatter formatter = AppUtils.dateFormatter;
            }
        }
        // Reset so a caller reading lastError after this call sees only this run's failure.
        DownloadUtil.lastError = "";
        try {
            AppUtils.log("DownloadUtil: Start downloading: " + urlString, false, false, false);
            this.downloadDir = new File(downloadPath);
            this.downloadDir.mkdirs();
            // Four ways to connect: through a server stream URL built from fileName (non-timeshift
            // with downloadViaServer), through a stream URL built from urlString (timeshift with
            // none of the direct options), a bare URLConnection (other timeshift and recordings),
            // or the internal base URL with urlString as second argument. Every path uses a 5000
            // ms connect timeout and a 21600000 ms read timeout.
            if (AppUtils.getInstance(context).downloadViaServer && !isTimeshift) {
                final String authString = WebifConnection.getAuthString(context, false, true);
                final String streamUrl = WebifConnection.getInstance().buildStreamUrl(authString, null, fileName, false, false);
                httpUrlConnection = WebifConnection.getInstance().openConnection(streamUrl, urlString, AppPreferences.getInstance().getStringWithDefault("session_token", ""), false, AppPreferences.getInstance().getBoolean("check_useauthentication_internal", false), AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""), false, 5000, 21600000);
            } else {
                if (isTimeshift && !AppUtils.getInstance(context).useDirectTimeshift && !AppUtils.getInstance(context).useDirectStreamUrl && !AppUtils.getInstance(context).useExternalStream) {
                    final String authString = WebifConnection.getAuthString(context, false, false);
                    final String streamUrl = WebifConnection.getInstance().buildStreamUrl(authString, urlString, null, false, false);
                    httpUrlConnection = WebifConnection.getInstance().openConnection(streamUrl, "", AppPreferences.getInstance().getStringWithDefault("session_token", ""), false, AppPreferences.getInstance().getBoolean("check_useauthentication_internal", false), AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""), false, 5000, 21600000);
                } else {
                    if (isTimeshift || isRecording) {
                        httpUrlConnection = (HttpURLConnection) new URL(urlString).openConnection();
                        httpUrlConnection.setConnectTimeout(5000);
                        httpUrlConnection.setReadTimeout(21600000);
                    } else {
                        final WebifConnection instance = WebifConnection.getInstance();
                        httpUrlConnection = instance.openConnection(WebifConnection.getInstance().getInternalBaseUrl(), urlString, AppPreferences.getInstance().getStringWithDefault("session_token", ""), false, AppPreferences.getInstance().getBoolean("check_useauthentication_internal", false), AppPreferences.getInstance().getStringWithDefault("edittext_user_internal", ""), AppPreferences.getInstance().getStringWithDefault("edittext_password_internal", ""), false, 5000, 21600000);
                    }
                }
            }
            AppUtils.log("DownloadUtil: Download start: " + httpUrlConnection.getURL().toString(), false, false, false);
            httpUrlConnection.setRequestMethod("GET");
            // When storageInfo.serial parses to a URI with user info such as user:pass, that text
            // is sent as a Basic Authorization header, Base64 encoded without line breaks.
            if (storageInfo != null && Uri.parse(storageInfo.serial).getUserInfo() != null) {
                httpUrlConnection.setRequestProperty("Authorization", "Basic " + new String(android.util.Base64.encode(Uri.parse(storageInfo.serial).getUserInfo().getBytes(), android.util.Base64.NO_WRAP)));
            }
            httpUrlConnection.connect();
            this.downloadDir = new File(downloadPath);
            this.downloadDir.mkdirs();
            // Opening the FileOutputStream creates or truncates the first target file before any
            // bytes are read.
            targetFile = new File(this.downloadDir, fileName);
            outputStream = new FileOutputStream(targetFile);
            inputStream = httpUrlConnection.getInputStream();
            final int contentLength = httpUrlConnection.getContentLength();
            // getContentLength returns -1 when the server sends no length; -1 / 100 is 0, so the
            // fileSize argument is used instead. Example: 5,000,000 bytes gives 50,000.
            long totalSizeKB = httpUrlConnection.getContentLength() / 100L;
            if (totalSizeKB <= 0L) {
                totalSizeKB = Math.abs(fileSize) / 100L;
            }

            // For recordings, store the size in MB (50,000 × 100 / 1024 / 1024 = 4), or with no
            // length known derive totalSizeKB back from the stored MB: 10 MB gives 10 × 1,048,576
            // / 100 = 104,857.
            if (isRecording && storageInfo != null) {
                storageInfo.available = 0;
                if (totalSizeKB > 0L) {
                    storageInfo.total = (int) (totalSizeKB * 100L / 1024 / 1024);
                } else if (storageInfo.getTotal() != null) {
                    totalSizeKB = (long) Math.abs(storageInfo.getTotal().intValue() * 1024.0 * 1024.0 / 100.0);
                } else {
                    totalSizeKB = 0L;
                }
                AppUtils.getInstance(context).database.updateDownload(storageInfo);
                AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_UPDATED");
            }
            // Without a known size the notification bar is indeterminate.
            if (builder != null) {
                if (totalSizeKB > 0L) {
                    builder.setProgress(Long.valueOf(totalSizeKB).intValue(), 0, false);
                } else {
                    builder.setProgress(0, 0, true);
                }
            }
            // Recordings need room for the whole body plus 300 MB: 5,000,000 + 314,572,800 bytes
            // is 304 MB after rounding down, so more than 304 MB must be free. On failure the row
            // gets count -1 and the cancel flag is set, so the loop stops at its first read.
            if (isRecording && totalSizeKB > 0L) {
                long freeSpaceNeeded = 100 * totalSizeKB + 300 * 1024 * 1024;
                if (!DownloadUtil.hasFreeSpace(downloadPath, freeSpaceNeeded)) {
                    storageInfo.available = 0;
                    storageInfo.count = -1;
                    storageInfo.model = context.getString(R.string.download_not_enough_space);
                    AppUtils.getInstance(context).database.updateDownload(storageInfo);
                    AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_UPDATED");
                    AppUtils.recordingCancelled = true;
                }
            }

            // writtenTotal counts bytes across all parts, while total below counts only the
            // current part. previousSlot counts 500-read blocks since the last recording progress
            // update, logSlotCounter is the current timeshift part index, and maxThreads is the
            // suffix of the next recording part.
            long writtenTotal = 0L;
            int maxThreads = 2;
            int previousSlot = 0;
            int logSlotCounter = 0;
            int currentSlot = 0;

            // File size limits
            long fileSizeLimitBytes = 2147483647L;
            long fatLimitBytes;

            // The timeshift part limit is 4 GiB, or half the free space when fat32_timeshift is
            // off, then capped at half the free space and reduced by 200 MB. Example:
            // 3,000,000,000 bytes free gives 1,500,000,000 − 209,715,200 = 1,290,284,800. A
            // negative result cancels timeshift before any data is read.
            if (isTimeshift) {
                fatLimitBytes = 4096 * 1024 * 1024L;
                if (!AppPreferences.init(context).getBoolean("fat32_timeshift", true)) {
                    fatLimitBytes = getAvailableSpace(new File(downloadPath)) / 2;
                }
                AppUtils.getInstance(context);
                long devSize3 = getAvailableSpace(new File(downloadPath)) / 2;
                if (devSize3 < fatLimitBytes) {
                    fatLimitBytes = devSize3;
                }
                fatLimitBytes -= 200 * 1024 * 1024L;
                if (fatLimitBytes < 0L) {
                    AppUtils.timeshiftCancelled = true;
                    AppUtils.getInstance(context).sendEvent(null, "TIMESHIFT_FILE_CANCELLED");
                    return false;
                }
            } else {
                fatLimitBytes = 2147483647L;
            }

            try {
                // Recording parts follow a similar rule with fat32_recording: 4 GiB or half the
                // free space, minus 200 MB, but without the cap at half the free space.
                if (isRecording) {
                    fileSizeLimitBytes = 4096 * 1024 * 1024L;
                    if (!AppPreferences.init(context).getBoolean("fat32_recording", true)) {
                        fileSizeLimitBytes = getAvailableSpace(new File(downloadPath)) / 2;
                    }
                    fileSizeLimitBytes -= 200 * 1024 * 1024L;
                }

                // Timeshift reads use the download_buffer_size preference as a byte count (default
                // 128); a non-numeric value throws and ends in the catch below. Other modes use
                // 1024 bytes.
                final byte[] bytes = new byte[isTimeshift ? Integer.parseInt(AppPreferences.getInstance().getStringWithDefault("download_buffer_size", "128")) : 1024];
                long total = 0L;
                boolean inMaxReq = false;

                // Part 0 starts now; its time is stamped again when the first 500-read block
                // completes.
                if (isTimeshift) {
                    DownloadUtil.startTimes = new HashMap();
                    DownloadUtil.startTimes.put(0, new Date());
                }

                while (true) {
                    int bytesRead = inputStream.read(bytes);
                    // A read of -1 marks the end of the stream.
                    if (bytesRead <= 0) {
                        break;
                    }
                    // The flag is checked after a read and before writing, so a cancel set
                    // elsewhere drops the bytes just read. Plain downloads have no flag here and
                    // run to the end.
                    boolean cancelled = isTimeshift ? AppUtils.timeshiftCancelled : (isRecording ? AppUtils.recordingCancelled : false);
                    if (cancelled) {
                        break;
                    }
                    outputStream.write(bytes, 0, bytesRead);
                    total += bytesRead;
                    writtenTotal += bytesRead;
                    currentSlot++;

                    // Periodic work runs once per 500 reads, so at most 500 buffers (512,000 bytes
                    // with the 1024-byte buffer) pass between checks.
                    if (currentSlot >= 500) {
                        previousSlot++;
                        if (builder != null && !isTimeshift) {
                            // Progress is total / 100 to match the 100-byte units of totalSizeKB;
                            // for recordings this reflects only the current part.
                            builder.setProgress(Long.valueOf(totalSizeKB).intValue(), (int) (total / 100L), false);
                            if (notificationManager != null) {
                                notificationManager.notify(notificationId, builder.build());
                            }
                        }

                        if (isTimeshift) {
                            // A full part rolls over only if the device still has at least one
                            // part's worth free; the new name replaces ".ts" with the index plus
                            // ".ts", so live.ts becomes live1.ts, live2.ts and so on. Otherwise
                            // timeshift is cancelled and the loop ends at its next read.
                            if (total > fatLimitBytes) {
                                if (getAvailableSpace(new File(downloadPath)) >= fatLimitBytes) {
                                    logSlotCounter++;
                                    if (isTimeshift) {
                                        DownloadUtil.startTimes.put(logSlotCounter, new Date());
                                    }
                                    AppUtils.getInstance(context).sendEvent(logSlotCounter, "TIMESHIFT_FILE_SWITCHED");
                                    outputStream.close();
                                    final StringBuilder sb4 = new StringBuilder();
                                    sb4.append(logSlotCounter);
                                    sb4.append(".ts");
                                    targetFile = new File(
                                            this.downloadDir,
                                            fileName.replace(".ts", sb4.toString())
                                    );
                                    outputStream = new FileOutputStream(targetFile);
                                    total = 0L;
                                } else {
                                    AppUtils.timeshiftCancelled = true;
                                    AppUtils.getInstance(context).sendEvent(null, "TIMESHIFT_FILE_CANCELLED");
                                }
                            }
                        } else if (isRecording) {
                            // After more than 100 blocks, a recording stops if 300 MB or less
                            // stays free, with the same markings as the check before the loop.
                            if (previousSlot > 100 && !DownloadUtil.hasFreeSpace(downloadPath, 300 * 1024 * 1024)) {
                                storageInfo.available = 0;
                                storageInfo.count = -1;
                                storageInfo.model = context.getString(R.string.download_not_enough_space);
                                AppUtils.getInstance(context).database.updateDownload(storageInfo);
                                AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_UPDATED");
                                AppUtils.recordingCancelled = true;
                            } else if (total > fileSizeLimitBytes) {
                                // Start the next part file once the size limit is exceeded
                                outputStream.close();
                                // Part names append "-[n]" to the full file name starting at n =
                                // 2, e.g. rec.ts-[2], then rec.ts-[3].
                                final StringBuilder sb2 = new StringBuilder();
                                sb2.append(fileName);
                                final StringBuilder sb3 = new StringBuilder();
                                sb3.append("-[");
                                sb3.append(maxThreads);
                                sb3.append("]");
                                targetFile = new File(this.downloadDir, sb2 + sb3.toString());
                                outputStream = new FileOutputStream(targetFile);
                                maxThreads++;
                                total = 0L;
                            }
                            // The percentage uses bytes over all parts: 2,500,000 written of
                            // 50,000 × 100 expected gives 50. Resetting previousSlot spaces out
                            // both this update and the free-space check by another 100 blocks.
                            if (totalSizeKB > 0L && previousSlot > 100) {
                                storageInfo.available = (int) (writtenTotal / (totalSizeKB * 100.0) * 100.0);
                                AppUtils.getInstance(context).database.updateDownload(storageInfo);
                                AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_UPDATED");
                                previousSlot = 0;
                            }
                        }

                        // Runs once, after the first block: it stamps the current part's start
                        // time again and tells listeners the timeshift buffer has data.
                        if (!inMaxReq && isTimeshift) {
                            DownloadUtil.startTimes.put(logSlotCounter, new Date());
                            AppUtils.getInstance(context).sendEvent(null, "TIMESHIFT_DOWNLOAD_STARTED");
                            inMaxReq = true;
                        }
                        currentSlot = 0;
                    }
                }
                outputStream.close();
                // A cancelled run resets its flag so the next download starts clear, and reports
                // false.
                boolean finalCancelled = isTimeshift ? AppUtils.timeshiftCancelled : (isRecording ? AppUtils.recordingCancelled : false);
                if (finalCancelled) {
                    if (isTimeshift) {
                        AppUtils.timeshiftCancelled = false;
                    } else if (isRecording) {
                        AppUtils.recordingCancelled = false;
                    }
                    return false;
                } else {
                    // Plain downloads are handed to the media scanner so the file shows up in
                    // media apps.
                    if (targetFile != null && !isTimeshift && !isRecording) {
                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(targetFile)));
                    }
                    if (isRecording) {
                        // A finished recording gets count 9 and a total equal to the MB written
                        // over all parts.
                        storageInfo.count = 9;
                        storageInfo.total = (int) (writtenTotal / 1024 / 1024);
                        storageInfo.available = 0;
                        AppUtils.getInstance(context).database.updateDownload(storageInfo);
                        AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_STATUS_CHANGED");
                        AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_CHECK_STATUS");
                    }
                    return true;
                }
            } catch (Exception e) {
                AppUtils.logError("DownloadUtil: Error in DownloadUtil", e);
                lastError = e.getMessage();
                if (isTimeshift) {
                    AppUtils.getInstance(context).sendEvent(lastError, "TIMESHIFT_FAILED");
                }
                if (isRecording) {
                    storageInfo.count = -1;
                    storageInfo.model = lastError;
                    AppUtils.getInstance(context).database.updateDownload(storageInfo);
                    AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_STATUS_CHANGED");
                    AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_CHECK_STATUS");
                }
                return false;
            }
        } catch (Exception e) {
            AppUtils.logError("DownloadUtil: Error in DownloadUtil", e);
            lastError = e.getMessage();
            if (isTimeshift) {
                AppUtils.getInstance(context).sendEvent(lastError, "TIMESHIFT_FAILED");
            }
            if (isRecording) {
                storageInfo.count = -1;
                storageInfo.model = lastError;
                AppUtils.getInstance(context).database.updateDownload(storageInfo);
                AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_STATUS_CHANGED");
                AppUtils.getInstance(context).sendEvent(storageInfo, "DOWNLOAD_CHECK_STATUS");
            }
            return false;
        } finally {
            // Runs on every exit, including the early timeshift return, so streams close and the
            // connection is released.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Swallows close errors so one failing stream does not stop the other from closing or the
     * connection from disconnecting.
     */
    private static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
