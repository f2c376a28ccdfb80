/*
 * Holds one shared instance of app state and a set of static helpers that the rest of the program
 * calls directly. obtain() creates or refreshes that instance and captures the files directory
 * path, and most static helpers read the static mode flags (dirty, dvbModeSecondary,
 * darkThemeEnabled, cancelled, autoRefresh, iptvModeSecondary, busy, stopped) to pick ids, log
 * tags and log file names. log() is the central logging path: it writes to logcat, keeps a capped
 * in-memory list of recent lines, and lazily sets up a file logger when debugLogging is on. Other
 * helpers schedule alarms by API level, look up network addresses and MACs, rescale font and DPI
 * through a configuration context, download picons and search folder trees.
 */
package app;

import app.compat.AlarmScheduler;
import app.compat.NotificationChannels;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;

import app.epg.Bouquet;
import app.epg.FolderNode;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import app.logging.LogConfig;
import app.connection.AppPreferences;
import app.security.CertificateSettings;
import app.time.DateFormatter;
import app.transfer.DreamFragment;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*
 * Central helper: logging, alarms, dialogs, network addresses, fonts and picon loading.
 */
public final class EpgHelper {
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
	/**
	 * Shared instance handed out by obtain(); it is replaced whenever it is missing or its
	 * database field is null.
	 */
	public static EpgHelper instance = null;
    public static final HashMap cache = new HashMap<>();
    public boolean connected = false;
	/**
	 * Formats the time-of-day prefix of each line in the in-memory log list.
	 */
	public static final DateFormatter timeFormat = DateFormatter.getInstance("HH:mm:ss", new Locale("de"));
    public static boolean isVersion1Or2 = false;
	public static boolean extendedLogging = false;
    public WeakReference activityRef = null;
    public static final HashMap cache2 = new HashMap<>();
    public static HashMap lookupMap = null;
    public HashMap dataMap;

	/**
	 * The trailing separator lets callers append a file name directly.
	 */
	public static String getDownloadPath() {
		File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		return f.getAbsolutePath() + File.separator;
	}

	/**
	 * Picks the alarm API by SDK level: from 34 an exact alarm only when canScheduleExactAlarms()
	 * allows it, else an alarm clock that uses the same PendingIntent as its show intent; from 23
	 * through AlarmScheduler; below that setExact with RTC_WAKEUP.
	 */
	public static void setAlarm(AlarmManager am, Date dt, PendingIntent pi) {
		try {
			if (Build.VERSION.SDK_INT >= 34) {
				if ( am.canScheduleExactAlarms() ) {
					log("Alarm: Set exact alarm Android 14", false, false, false);
					AlarmScheduler.setExactAlarm(am, dt.getTime(), pi);
				} else {
					log("Alarm: Set fallback alarm Android 14", false, false, false);
					am.setAlarmClock(new AlarmManager.AlarmClockInfo(dt.getTime(), pi), pi);
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				log("Alarm: Set alarm M", false, false, false);
				AlarmScheduler.setExactAlarm(am, dt.getTime(), pi);
			} else {
				am.setExact(AlarmManager.RTC_WAKEUP, dt.getTime(), pi);
			}
		} catch (Exception e) {
            // log is only non-null after log() has built the file logger under debugLogging, so
            // before that a failure here is dropped without any trace.
            if (log != null) {
				log.info("Exception in setAlarm", e);
			}
        }
	}

	/**
	 * The static flag feeds isLogging(), which turns on the in-memory log list in log().
	 */
	public static void setExtendedLogging(Context context, boolean extended) {
		extendedLogging = extended;
		if (extended) {
			AppPreferences.init(context).setBoolean("extended_logging", false);
		}
	}
	public boolean active;
    public final HashMap alarmsByKey = new HashMap<>();
    public CertificateSettings channelStore = null;
    public CopyOnWriteArrayList timers;
    public Database database = null;
    public final CopyOnWriteArrayList bouquets = new CopyOnWriteArrayList<>();
	public static boolean busy = false;
	public static boolean debugEnabled = false;
	public static boolean stopped = false;
	public static boolean debugLogging = false;
	public static boolean dirty = false;
	public static LogConfig listener = null;
	public static Logger log = null;
    public final HashMap attrCache = new HashMap<>();
	/**
	 * Despite its name, this list holds the timestamped in-memory log lines that log() appends and
	 * caps.
	 */
	public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
	public Date lastUpdate = null;
	public Bouquet settings;
    public DreamTimelineView timelineView;
    public final CopyOnWriteArrayList activeListeners = new CopyOnWriteArrayList<>();
	public final CopyOnWriteArrayList listeners2 = new CopyOnWriteArrayList<>();
	public static boolean dvbModeSecondary = false;
	public static boolean darkThemeEnabled = false;
	public static boolean cancelled = false;
	public static boolean autoRefresh = false;
	public static boolean iptvModeSecondary = false;
	public static String filesDirPath = null;
	/**
	 * Cached "dpiScale" preference read once by applyFontScale; "-1" means no DPI override.
	 */
	public static String currentKey = null;
	public static int counter = 0;
	public WeakReference contextRef = null;
	/**
	 * Cached "fontScale" preference string; stays null until applyFontScale first runs, after
	 * which the preference is not read again.
	 */
	public static String fontScaleSetting = null;
	/**
	 * System font scale captured on the first applyFontScale call, not a version number.
	 */
	public static Float cachedVersion = null;

	/** Returns the id belonging to the current player variant. */
	public static int getVariantId(Context context) {
		obtain(context);
		if (cancelled) {
			return 6769;
		}
		obtain(context);
		if (darkThemeEnabled) {
			return 6769;
		}
		obtain(context);
		if (dvbModeSecondary) {
			return 6768;
		}
		obtain(context);
		if (dirty) {
			return 6768;
		}
		obtain(context);
		if (isRestrictedMode()) {
			return 6770;
		}
		obtain(context);
		if (iptvModeSecondary) {
			return 6770;
		}
		return 6767;
	}

	/**
	 * Collects every non-loopback IPv4 address on all interfaces, then chooses once the interface
	 * iterator runs out: a single address is returned as is; with several, the first one not equal
	 * to either excluded literal wins, and if all are excluded the first collected one is used. No
	 * address or any exception yields null.
	 */
	public static String getLocalIpAddress() {
		try {
			List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			ArrayList addrs = new ArrayList();
			Iterator it = interfaces.iterator();
            while(true) {
                if (!it.hasNext()) {
                    if (addrs.size() == 1) {
                        return ((InetAddress)addrs.get(0)).getHostAddress();
                    }

                    if (addrs.size() > 0) {
                        // The interface iterator is finished here, so the same variable is reused
                        // to walk the collected addresses.
                        it = addrs.iterator();

                        while(true) {
                            if (!it.hasNext()) {
                                break;
                            }

                            InetAddress addr = (InetAddress)it.next();
                            if (!addr.getHostAddress().equals("192.168.1.49") && !addr.getHostAddress().equals("192.168.49.1")) {
                                return addr.getHostAddress();
                            }
                        }
                    }

                    if (addrs.size() > 0) {
                        return ((InetAddress)addrs.get(0)).getHostAddress();
                    }
                    break;
                }

                NetworkInterface intf = (NetworkInterface)it.next();
                Iterator addresses = Collections.list(intf.getInetAddresses()).iterator();

                while(addresses.hasNext()) {
                    InetAddress addr = (InetAddress)addresses.next();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        addrs.add(addr);
                    }
                }
            }
		} catch (Exception e) {
		}

		return null;
	}
	/**
	 * Below API 23 this is always true; from 23 any result from checkPermission other than -1
	 * counts as granted.
	 */
	public static boolean hasAlarmPermission(Activity activity) {
		return Build.VERSION.SDK_INT < 23 || AlarmScheduler.checkPermission(activity) != -1;
	}
    public static boolean isDvbModeSecondary() {
        return dvbModeSecondary;
    }
	/**
	 * A null activity gives null. The dialog is returned even when show() threw, so callers may
	 * get one that is not on screen.
	 */
	public static ProgressDialog showProgressDialog(int msg, int theme, Activity act) {
		if (act != null) {
			ProgressDialog sync = new ProgressDialog(act, theme);
			sync.setTitle(de.zenrotec.dreamepg.tvh.tv.player.R.string.please_wait);
			sync.setMessage(act.getString(msg));

			try {
				sync.show();
				sync.getWindow().setGravity(Gravity.CENTER);
			} catch (Exception e) {
				log("Exception showProgressDialog", false, false, false);
			}

			return sync;
		} else {
			return null;
		}
	}
	/**
	 * obtain(null) builds the instance if needed but cannot set the activity reference or the
	 * files path, which only a real context supplies.
	 */
	public static EpgHelper getInstance() {
        EpgHelper holder = obtain((Context)null);
		if (holder.contextRef == null) {
			String tag = "dreamEPG";
			// Index 4 of the stack trace names a method further up the call chain, so the log
			// shows who asked without a context.
			String method = Thread.currentThread().getStackTrace()[4].getMethodName();
			Log.e(tag, "!!!! getInstance without context !!!! " + method);
		}

		return holder;
	}
    public static void hideSystemUi(Activity activity) {
        try {
            // Immersive sticky fullscreen with hidden navigation and status bars
            activity.getWindow().getDecorView().setSystemUiVisibility(3846);
        } catch (Exception e) {}
    }
    /**
     * DVB mode is held in the flag named dirty; the log tag, log file name and variant id read it
     * the same way.
     */
    public static boolean isDvbMode() {
        return dirty;
    }

    public static void logMessage(String message) {
        log(message, false, false, false);
    }
    /**
     * Rebuilding the instance discards all instance state such as timers, bouquets and caches. An
     * Activity context always replaces activityRef, while contextRef is kept from the first call.
     * filesDirPath is set once from the first non-null context, with a trailing slash, and
     * getLogFilePath builds on it. initSslTrustManager runs on every call while channelStore is
     * still null.
     */
    public static EpgHelper obtain(Context ctx) {
		if (instance == null || instance.database == null) {
			instance = new EpgHelper(ctx);
		}

		if (ctx instanceof Activity) {
			instance.activityRef = new WeakReference<>((Activity) ctx);
		}

		if (instance.contextRef == null) {
			instance.contextRef = new WeakReference<>(ctx);
		}

		if (ctx != null && filesDirPath == null) {
			filesDirPath = ctx.getFilesDir().getAbsolutePath() + "/";
		}

		if (instance.channelStore == null) {
			instance.initSslTrustManager(ctx);
		}

		return instance;
	}

    /**
     * From Android O the start goes through a_2.o; any exception there falls back to a plain
     * startService, and a second failure is only logged.
     */
    public static void startServiceSafe(Context ctx, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                com.google.android.material.navigation.a_2.o(ctx, intent);
            } else {
                ctx.startService(intent);
            }
        } catch (Exception e) {
            String msg = "Exception in startService. Fallback.";
            log(msg, false, false, false);

            try {
                ctx.startService(intent);
            } catch (Exception e2) {
                String msg2 = "Exception in startService 2";
                log(msg2, false, false, false);
            }
        }
    }

    /**
     * A present throwable adds its text and message and sets the isDebug argument, so the line
     * goes to Log.e with an ERROR prefix; since isError stays false, nothing is written unless
     * logging is enabled.
     */
    public static void logError(String message, Throwable throwable) {
        String logMsg = message;
        if (throwable != null) {
            logMsg = message + " - Exception: " + throwable + " " + throwable.getMessage();
        }
        log(logMsg, false, throwable != null, false);
    }
    /**
     * The first entry of getExternalFilesDirs is the primary storage; an empty array gives null.
     */
    public static String getExternalFilesPath(Context ctx) {
        File[] files = ctx.getExternalFilesDirs((String)null);
        if (files.length > 0) {
            File primary = files[0];
            return primary.getAbsolutePath() + File.separator;
        } else {
            return null;
        }
    }

    /**
     * With isVersion1Or2 three channels are created (app, timer, recording), each with its own
     * title and description strings; otherwise a single channel named after the app. Any exception
     * is logged and not rethrown.
     */
    public static void initNotificationChannels(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            if (notificationManager != null) {
                if (isVersion1Or2) {
                    androidx.core.app.c_2.o();
                    NotificationChannel eventChannel = NotificationChannels.createAppChannel(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_notifications_title));
                    eventChannel.setDescription(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_notifications_msg));
                    NotificationChannels.configure(eventChannel);
                    notificationManager.createNotificationChannel(eventChannel);
                    androidx.core.app.c_2.o();
                    NotificationChannel timerChannel = NotificationChannels.createTimerChannel(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.timer_notifications_title));
                    timerChannel.setDescription(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.timer_notifications_msg));
                    NotificationChannels.configure(timerChannel);
                    notificationManager.createNotificationChannel(timerChannel);
                    androidx.core.app.c_2.o();
                    NotificationChannel recordChannel = NotificationChannels.createRecordingChannel(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.sr_notifications_title));
                    recordChannel.setDescription(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.sr_notifications_msg));
                    NotificationChannels.configure(recordChannel);
                    notificationManager.createNotificationChannel(recordChannel);
                } else {
                    androidx.core.app.c_2.o();
                    NotificationChannel defaultChannel = NotificationChannels.createAppChannel(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_name));
                    defaultChannel.setDescription(context.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.app_name));
                    NotificationChannels.configure(defaultChannel);
                    notificationManager.createNotificationChannel(defaultChannel);
                }
            }
        } catch (Exception e) {
            logError("Error in initNotificationChannels", e);
        }

    }

	/**
	 * Runs only when debugLogging, extended logging or isError is set. The tag follows the same
	 * flag priority as getLogFileName. isDebug goes to Log.e, trace to Log.d, anything else to
	 * Log.i. The file-logger step below sits outside the empty-message check, so it still receives
	 * empty or null messages.
	 */
	public static void log(String message, boolean isError, boolean isDebug, boolean trace) {
		if (debugLogging || isLogging() || isError) {
			if (message != null && message.length() > 0) {
				String tag = "dreamEPG";
				if (dirty || dvbModeSecondary) {
					tag = "dreamPlayerDVB";
				} else if (darkThemeEnabled || cancelled) {
					tag = "dreamPlayerTVH";
				} else if (autoRefresh || iptvModeSecondary) {
					tag = "dreamPlayerIPTV";
				} else if (busy || stopped) {
					tag = "dreamPlayer";
				}

				if (isDebug) {
					Log.e(tag, "ERROR: " + message);
				} else if (trace) {
					Log.d(tag, "TRACE: " + message);
				} else {
					Log.i(tag, message);
				}

				// Trace lines never enter the in-memory list or the log file.
				if (isLogging() && !trace) {
					// The oldest line is dropped only when the size already exceeds 200, before
					// appending, so the list holds at most 201 lines. Example: at 200 nothing is
					// removed and the list grows to 201; at 201 one is removed and it returns to
					// 201.
					if (listeners.size() > 200) {
						listeners.remove(0);
					}

					Date now = new Date();
					listeners.add(timeFormat.format(now) + " " + message);
				}
			}

			if (debugLogging && !trace) {
				try {
					// The file logger is built once, on the first non-trace debug message, with
					// DEBUG level, a 1 MiB (1024 × 1024 byte) size limit and no console output.
					// Its path comes from getLogFilePath at that moment, so mode flags and
					// filesDirPath must already be set; later changes do not move the file.
					if (listener == null) {
						listener = new LogConfig();
						listener.filePath = getLogFilePath();
						listener.level = Level.DEBUG;
						listener.maxFileSize = 1048576L;
						listener.consoleOutput = false;
						listener.configure();
                        log = Logger.getLogger(EpgHelper.class);
					}
					// Setup or write failures are swallowed so that logging never throws into the
					// caller.
					log.info(message);
				} catch (Exception ignored) {}
			}
		}
	}

	/**
	 * Lines are read through readLines and the stream is closed in finally. Any failure is logged
	 * and gives null, so callers must tell null apart from an empty list.
	 */
	public static ArrayList loadInternetFileList() {
		try {
			log("Loading internet file list", false, false, false);
			URL u = new URL("https://files.example/images/picons/2.0/filename.txt");
			InputStream i = u.openStream();

			ArrayList list;
			try {
				list = readLines(i);
			} finally {
				i.close();
			}

			return list;
		} catch (Exception e) {
			logError("Exception loading internet file list", e);
			return null;
		}
	}

	/**
	 * Passes the URL directly with a null service reference, leaving the choice of how to open it
	 * to the BasePlayer instance.
	 */
	public static boolean startPlayback(String streamUrl, Activity activity,
										 boolean bLiveTv, String title, ProgramEvent pe) {
		BasePlayer player = BasePlayer.getInstance();
		return player.openStream(activity, pe, null, streamUrl, title, bLiveTv);
	}

	public static void logErrorMessage(String message) {
		log(message, false, true, false);
	}


	public static boolean playFile(Service2 service2, Activity activity, boolean bLiveTv, ProgramEvent pe) {
		boolean bReturn = false;
		BasePlayer player = BasePlayer.getInstance();
		String idString = service2.getServiceRef();
		boolean isStream = BasePlayer.isStreamUrl(idString);
		if (isStream) {
			String extension = service2.name;
			Intent intent = new Intent("android.intent.action.VIEW");
			String streamUrl = BasePlayer.cleanIptvUrl(idString, extension);
			if (extension != null && streamUrl.endsWith(":" + extension)) {
				int lastIndex = streamUrl.lastIndexOf(":" + extension);
				streamUrl = streamUrl.substring(0, lastIndex);
			}

			log(StringUtils.concat("Stream URL: ", streamUrl, "'"), false, false, false);
            intent.setDataAndType(Uri.parse(streamUrl), "video/*");
			bReturn = BasePlayer.startPlayer(intent, activity, null, streamUrl, null, null, pe, bLiveTv, idString, extension, true);
		} else {
			bReturn = player.openStream(activity, pe, idString, null, service2.name, bLiveTv);
		}

		return bReturn;
	}

	/**
	 * Uses 2.0 as the upper bound for the configured font scale.
	 */
	public static Context getScaledContext(Context ctx) {
		float fontScaleToSetPlayer = 2.0F;
		return applyFontScale(ctx, fontScaleToSetPlayer);
	}

	/**
	 * Both preferences are cached in static fields on first use, so later preference edits take
	 * effect only after a restart. The original context is returned unchanged when the font
	 * preference is "1.0", the DPI preference is "-1", debugEnabled is off and the system scale is
	 * unknown or 1.0. Any parse failure is caught below and also returns the original context.
	 */
	public static Context applyFontScale(Context ctx, float fontScaleToSet) {
		try {
			int dpi = 0;
			if (fontScaleSetting == null) {
				fontScaleSetting = AppPreferences.init(ctx).getStringWithDefault("fontScale", "1.0");

				try {
					Configuration configInit = ctx.getResources().getConfiguration();
					cachedVersion = Float.valueOf(configInit.fontScale);
				} catch (Exception e) {
				}
			}

			if (currentKey == null) {
				currentKey = AppPreferences.init(ctx).getStringWithDefault("dpiScale", "-1");
			}

			if ("1.0".equals(fontScaleSetting) && "-1".equals(currentKey) && !debugEnabled && (cachedVersion == null || cachedVersion.floatValue() == 1.0F)) {
				return ctx;
			} else {
				float fontScaleParsed = Float.parseFloat(fontScaleSetting);
				// The given scale is an upper bound for the configured one
				if (!(fontScaleParsed > fontScaleToSet)) {
					fontScaleToSet = fontScaleParsed;
				}

				String message = "adjustFontSize " + fontScaleToSet;
				log(message, false, false, false);
				Configuration configuration = ctx.getResources().getConfiguration();
				message = "Screen: Current DPI Size " + configuration.densityDpi;
				log(message, false, false, false);
				message = "Screen: Current Font Scale " + configuration.fontScale;
				log(message, false, false, false);
				configuration.fontScale = fontScaleToSet;
				// The DPI override applies only when it is not "-1"; a non-numeric value throws
				// NumberFormatException, which the outer catch turns into returning the original
				// context.
				if (!"-1".equals(currentKey)) {
					message = "adjustDpiSize " + currentKey;
					log(message, false, false, false);
					dpi = Integer.parseInt(currentKey);
					configuration.densityDpi = dpi;
				}

				return ctx.createConfigurationContext(configuration);
			}
		} catch (Exception e) {
			logError("Exception in adjustFontSize", e);
			return ctx;
		}
	}

    /**
     * Checks the flag pairs in the same priority as the log tag: DVB, then TVH, then IPTV, then
     * the plain player flags; if none is set, the default name is kept.
     */
    public static String getLogFileName() {
        String logfile = "dreamEPG.log";
        if (!dirty && !dvbModeSecondary) {
            if (!darkThemeEnabled && !cancelled) {
                if (!autoRefresh && !iptvModeSecondary) {
                    if (busy || stopped) {
                        logfile = "dreamPlayer.log";
                    }
                } else {
                    logfile = "iptvPlayer.log";
                }
            } else {
                logfile = "tvhPlayer.log";
            }
        } else {
            logfile = "dvbPlayer.log";
        }

        return logfile;
    }

    /**
     * Public Downloads is used only when stopped is set and the SDK is below 29. Otherwise the
     * path rests on filesDirPath, so obtain must have seen a non-null context first, or the string
     * starts with "null".
     */
    public static String getLogFilePath() {
        if (stopped && Build.VERSION.SDK_INT < 29) {
            File logPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            return logPath + File.separator + getLogFileName();
        } else {
            String basePath = filesDirPath;
            return basePath + getLogFileName();
        }
    }

	/**
	 * Appends the platform line separator after every line, including the last; an empty stream
	 * gives "". The reader is not closed here.
	 */
	public static String readStream(BufferedReader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		String newLine = System.getProperty("line.separator");

		while(true) {
			String line = rd.readLine();
			if (line == null) {
				return sb.toString();
			}

			sb.append(line);
			sb.append(newLine);
		}
	}

	/**
	 * Selectors 0 to 4 map to setPowerState codes 5, 6, 2, 4 and 3; selector 5 sends a reboot
	 * command over SSH; any other value returns false. A power-state request counts as successful
	 * only when its result list is non-empty.
	 */
	public static boolean runSystemCommand(int i) {
		BasePlayer player = BasePlayer.getInstance();
		boolean bResult = false;
		List result = null;
		if (i == 0) {
			result = player.setPowerState(5);
		} else if (i == 1) {
			result = player.setPowerState(6);
		} else if (i == 2) {
			result = player.setPowerState(2);
		} else if (i == 3) {
			result = player.setPowerState(4);
        } else if (i == 4) {
            result = player.setPowerState(3);
        } else if ( i == 5) {
            bResult = player.executeSshCommand("shutdown -r now");
        }

        if (result != null && result.size() > 0) {
			bResult = true;
		}

		return bResult;
	}
	/**
	 * Fallback chain: the wlan0 MAC, then the MAC of any interface, then the uppercased
	 * ANDROID_ID, which needs an activity. A null ID throws inside the try, so the list stays
	 * empty.
	 */
	public static ArrayList getDeviceIds(Activity activity) {
		ArrayList ids = getMacAddresses(true);
		if (ids.size() == 0) {
			ids = getMacAddresses(false);
		}

		if (ids.size() == 0 && activity != null) {
			try {
				String id = Settings.Secure.getString(activity.getContentResolver(), "android_id");
				id = id.toUpperCase();
				ids.add(id);
			} catch (Exception e) {
			}
		}

		return ids;
	}
	/**
	 * Compares Build.MODEL ignoring case; a null model gives false.
	 */
	public static boolean isAeohyDevice() {
		return Build.MODEL != null && Build.MODEL.toUpperCase().equalsIgnoreCase("AEOHY");
	}

    /**
     * Permits all StrictMode checks on the calling thread, and that policy stays in force after
     * the method returns. With wlanOnly, the do-while skips every interface not named wlan0.
     * Interfaces with no hardware address give an empty string and are not added. On an exception
     * the error is logged and the addresses collected so far are returned.
     */
    public static ArrayList getMacAddresses(boolean wlanOnly) {
        ArrayList macAddresses = new ArrayList();

        try {
            StrictMode.ThreadPolicy policy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                Iterator ifaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                while(true) {
                    while(true) {
                        NetworkInterface iface;
                        do {
                            if (!ifaces.hasNext()) {
                                return macAddresses;
                            }

                            iface = (NetworkInterface)ifaces.next();
                        } while(!iface.getName().equalsIgnoreCase("wlan0") && wlanOnly);

                        byte[] macBytes = iface.getHardwareAddress();
                        StringBuilder sb = new StringBuilder();
                        if (macBytes != null) {
                            int length = macBytes.length;

                            for(int index = 0; index < length; ++index) {
                                byte value = macBytes[index];
                                // Formatter treats a negative byte as unsigned, so bytes 0x0A and
                                // -1 give "0A:FF:" before the trailing colon is removed.
                                sb.append(String.format("%02X:", value));
                            }

                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                        }

                        if (sb.toString().trim().length() > 0) {
                            macAddresses.add(sb.toString());
                        }
                    }
                }
            } catch (Exception e) {
                logError("MAC", e);
            }
        } catch (Exception e2) {
            logError("MAC", e2);
        }

        return macAddresses;
    }

    /**
     * The folder is "phone", or "phone_light" with usePhoneIcons, and becomes "tv" when an
     * instance exists and stopped is set. A null or empty name, a download failure or non-image
     * data gives null.
     */
    public static Bitmap loadPicon(String filename, boolean usePhoneIcons) {
        if (filename != null && filename.length() > 0) {
            try {
                String dpi = "phone";
                if (usePhoneIcons) {
                    dpi = "phone_light";
                }

                if (instance != null) {
                    getInstance();
                    if (stopped) {
                        dpi = "tv";
                    }
                }

                URL u = new URL("https://files.example/images/picons/2.0/" + dpi + "/" + filename);
                InputStream i = u.openStream();

                try {
                    return BitmapFactory.decodeStream(i);
                } finally {
                    if (i != null) {
                        i.close();
                    }
                }
            } catch (Exception e) {
                logError("Exception loading picon", e);
            }
        }

        return null;
    }
	/**
	 * A null error gives "". An error containing ENETUNREACH in any case becomes the localized
	 * no-connection text when a context is given, and stays "" without one. Any other error is
	 * returned as is.
	 */
	public static String getErrorMessage(Context ctx, String error) {
		String msg = "";
		if (error == null) {
			return msg;
		} else {
			if (error.toUpperCase().contains("ENETUNREACH")) {
				if (ctx != null) {
					msg = ctx.getString(de.zenrotec.dreamepg.tvh.tv.player.R.string.no_connection_msg);
				} else {
					boolean tvhMode = DreamFragment.forceReload;
				}
			} else {
				msg = error;
			}

			return msg;
		}
	}

	public static boolean isLogging() {
		return extendedLogging || debugLogging;
	}

	/**
	 * Uses the system display density and truncates toward zero, for example 10 dp at density
	 * 2.625 gives 26.
	 */
	public static int dpToPx(int dp) {
		return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
	}
	/**
	 * Shifts StringUtils.getCurrentTime() back by getTimezoneOffset().
	 */
	public static Date getServerTime() {
		return new Date(StringUtils.getCurrentTime() - (long) getTimezoneOffset());
	}
	public static boolean isPlayerMode() {
		return busy;
	}

	/**
	 * An empty stored zone is replaced by the device default and saved, so later calls keep that
	 * zone even if the device zone changes. An unknown ID yields GMT, as TimeZone.getTimeZone
	 * does.
	 */
	public static TimeZone getTimeZone() {
		String tzName = AppPreferences.getInstance().getStringWithDefault("timezone", "");
		if (tzName.length() == 0) {
			tzName = TimeZone.getDefault().getID();
            AppPreferences.getInstance().setString("timezone", tzName);
		}

		return TimeZone.getTimeZone(tzName);
	}
	/**
	 * Depth-first search, in list order, for the node whose path is the direct parent of
	 * folderNode's path; paths are expected to end in "/" and both must be non-empty. Example:
	 * node "/a/" and target "/a/b/" leave "b/", trimmed to "b" with no slash, which is a match.
	 * For target "/a/b/c/" the remainder "b/c" still has a slash, so the search descends into the
	 * children and finds "/a/b/".
	 */
	public static FolderNode findGroupByPath(ArrayList list, FolderNode folderNode) {
		Iterator iterator = list.iterator();

		FolderNode returnNode;
		boolean found;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			FolderNode nextNode = (FolderNode) iterator.next();
			found = false;
			if (nextNode.path.length() > 0 && folderNode.path.length() > 0 && folderNode.path.startsWith(nextNode.path) && folderNode.path.length() > nextNode.path.length()) {
				String expectedChild = folderNode.path.substring(nextNode.path.length());
				expectedChild = expectedChild.substring(0, expectedChild.length() - 1);
				found = !expectedChild.contains("/");
			}

			if (found) {
				return nextNode;
			}

			returnNode = findGroupByPath(nextNode.children, folderNode);
		} while (returnNode == null);

		return returnNode;
	}

	/**
	 * The OK button has no listener and only closes the dialog; any exception from show() is
	 * ignored.
	 */
	public static void showMessageDialog(int titleRes, int messageRes, int styleRes, Activity activity) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity, styleRes);
		adb.setTitle(titleRes);
		adb.setMessage(messageRes);
		adb.setPositiveButton(de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, null);
		Dialog adb2 = adb.create();

		try {
			adb2.show();
		} catch (Exception e) {
		}

	}

	/**
	 * Keys are lowercased names with every ".png" removed, passed through normalizeChannelName,
	 * and ".png" added back. Values are the original file names. A null list gives an empty map,
	 * and when two names normalize to the same key the later one wins.
	 */
	public static HashMap mapPiconNames(ArrayList snames) {
		HashMap mp = new HashMap();
		if (snames != null) {
			Iterator iterator = snames.iterator();

			while(iterator.hasNext()) {
				String name = (String)iterator.next();
				String lowerName = name.toLowerCase();
				String modName =lowerName.replace(".png", "");
				modName = normalizeChannelName(modName);
				modName = modName + ".png";
				mp.put(modName, name);
			}
		}

		return mp;
	}
}
