/*
 * Builds a multi-line diagnostic text for one TextView: app version and install data, the
 * installer source, the ABI list and purchase status from getBuildInfo, timezone and clock,
 * device, network and hardware details, and the player and display mode. onCreate assembles this
 * text once, then logs screen metrics and, on the first creation per process, queues a timezone
 * check task. onKeyDown counts D-pad left and right presses across events. After five right
 * presses it opens a buy dialog or queues a license task, depending on premium state; five presses
 * of each side open a debug dialog.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import app.AppUtils;
import app.StringUtils;
import app.action.LicenseAction;
import app.action.TaskManager;
import app.action.TimezoneCheckAction;
import app.connection.AppPreferences;
import app.connection.ListingHelper;
import app.dialog.BuyCustomDialog;
import app.dialog.DebugDialog;
import app.format.Database;
import app.tvstore.BillingManager;
import display.DisplayHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import display.DisplayModeHelper;
import app.callback.ActionCallback;
import vlc.playback.DeviceInfo2;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class AboutActivity extends Activity {
    /**
     * Static, so it is shared by every instance of this activity. The first onCreate sets it,
     * which keeps the TimezoneCheckAction from being queued again while the process lives.
     */
    public static boolean sInitialized = false;

    /**
     * Number of presses of one D-pad direction that triggers a branch in onKeyDown.
     */
    private static final int MAX_KEY_PRESS = 5;
    /**
     * Both counters live as long as the activity instance and grow with every matching key. Only
     * the branch that fires resets them; the left counter is reset only by the debug branch.
     */
    public int rightPressCount = 0;
    public int leftPressCount = 0;


    /**
     * Each check is an exact match on a distinct code, so at most one suffix is set. A known code
     * gets a space and a parenthesised name appended. An unknown code keeps the empty suffix, so
     * "XYZ" comes back as "XYZ".
     */
    public static String getDeviceDisplayName(String device) {
        String deviceDisplay = "";
        if ("AFTT".equals(device)) {
            deviceDisplay = " (Fire TV Stick 2)";
        }

        if ("AFTA".equals(device)) {
            deviceDisplay = " (Fire TV Cube 1)";
        }
        if ("AFTR".equals(device)) {
            deviceDisplay = " (Fire TV Cube 2)";
        }
        if ("AFTGAZL".equals(device)) {
            deviceDisplay = " (Fire TV Cube 3)";
        }

        if ("AFTMM".equals(device)) {
            deviceDisplay = " (Fire TV Stick 4K)";
        }

        if ("AFTM".equals(device)) {
            deviceDisplay = " (Fire TV Stick 1)";
        }
        if ("AFTB".equals(device)) {
            deviceDisplay = " (Fire TV 1)";
        }

        if ("AFTS".equals(device)) {
            deviceDisplay = " (Fire TV 2)";
        }

        if ("AFTN".equals(device)) {
            deviceDisplay = " (Fire TV 3)";
        }
        if ("AFTRS".equals(device)) {
            deviceDisplay = " (Fire TV Edition 4K)";
        }
        if ("AFTSS".equals(device)) {
            deviceDisplay = " (Fire TV Stick Lite 2020)";
        }
        if ("AFTSSS".equals(device)) {
            deviceDisplay = " (Fire TV Stick 3)";
        }
        if ("AFTKA".equals(device)) {
            deviceDisplay = " (Fire TV Stick 4K Max)";
        }
        if ("AEOHY".equals(device)) {
            deviceDisplay = " (Echo Show 15)";
        }

        return StringUtils.concat(device, deviceDisplay);
    }

    /**
     * The first line is the supported ABIs. A purchase status marker and an order or time suffix
     * follow only when the listing reports a purchase; otherwise the result ends with the newline.
     */
    public final String getBuildInfo() {
        StringBuilder result = new StringBuilder();

        String cpuList = "";
        // A separator is added only before entries after the first, so ["arm64-v8a",
        // "armeabi-v7a"] becomes "arm64-v8a armeabi-v7a".
        for (String cpu : Build.SUPPORTED_ABIS) {
            if (cpuList.length() > 0)
                cpuList = cpuList.concat(" ");
            cpuList = StringUtils.concat(cpuList, cpu);
        }
        result.append(cpuList);
        result.append("\n");


        if (ListingHelper.getInstance().isPurchased()) {
            // The wrapping of the marker shows which flags are set. It is "{Premium}" when this
            // stored flag is false and "[Premium]" when INVALID_VERSION is set. It is plain
            // "Premium" with a purchase token and "(Premium)" without one.
            if (AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)) {
                if (AppPreferences.getInstance().getBoolean2("INVALID_VERSION", false)) {
                    result.append("[Premium]");
                } else {
                    if (ListingHelper.getInstance().hasPurchaseToken())
                        result.append("Premium");
                    else {
                        result.append("(Premium)");
                    }
                }
            } else {
                result.append("{Premium}");
            }

            String purchaseToken = AppPreferences.init(getApplicationContext()).getStringWithDefault("PURCHASE_TOKEN", "");

            // The marker is already appended, so an exception while parsing the token or reading
            // the installer only drops the suffix.
            try {
                // Takes the text from "GPA." up to the next double quote, so a token containing
                // "orderId":"GPA.12-34", gives " (GPA.12-34)".
                if (AppPreferences.init(getApplicationContext()).getStringWithDefault("PURCHASE_TOKEN", "").contains("GPA.")) {
                    String orderID = AppPreferences.init(getApplicationContext()).getStringWithDefault("PURCHASE_TOKEN", "");
                    orderID = orderID.substring(orderID.indexOf("GPA."));
                    if (orderID.contains("\""))
                        orderID = orderID.substring(0, orderID.indexOf("\""));
                    result.append(" (" + orderID + ")");
                } else if (AppPreferences.init(getApplicationContext()).getStringWithDefault("PURCHASE_TOKEN", "").contains("purchaseTime\":")) {
                    String orderID = AppPreferences.init(getApplicationContext()).getStringWithDefault("PURCHASE_TOKEN", "");
                    orderID = orderID.substring(orderID.indexOf("purchaseTime\":") + 14);
                    if (orderID.contains(","))
                        orderID = orderID.substring(0, orderID.indexOf(","));
                    result.append(" (" + orderID + ")");
                } else if (AppPreferences.getInstance().getBoolean2("ONLINE_PURCHASE", false))
                    result.append(" (ONLINE)");

                // The installer package is only written to the log here; the visible installer
                // name comes from onCreate.
                String installer = getApplication().getPackageManager().getInstallerPackageName(getApplication().getPackageName());
                AppUtils.log("Installer: " + installer, false, false, false);
            } catch (Exception e) {
                // Ignore
            }
        }

        return result.toString();
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is first prepared and then configured by AppUtils before it is handed
        // to the framework.
        try {
            super.attachBaseContext(AppUtils.createConfiguredContext(AppUtils.prepareContext(newBase)));
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        DisplayHelper.getInstance().applyTheme(this);
        setContentView(R.layout.about);

        AppUtils.getInstance(this).setupWindow(this);
        TextView titleVersion = findViewById(R.id.textViewVersion);
        // The text is cleared first, so an exception anywhere in the block below leaves the view
        // empty instead of showing partial text.
        titleVersion.setText("");

        try {

            String dateStringNew2 = Database.getDateFormat().format(new Date());
            String credits1 = Database.getDateTimeLocalFormat().format(new Date());

            // Both formats are shown only when they differ, as "a|b". The timezone line below does
            // the same with the device default ID and the ID from AppUtils.getTimeZone.
            if (!dateStringNew2.equals(credits1)) {
                dateStringNew2 = dateStringNew2 + "|" + credits1;
            }

            TimeZone managedTimezone = AppUtils.getTimeZone();
            String deviceTimezone = TimeZone.getDefault().getID();

            if (!deviceTimezone.equals(managedTimezone.getID())) {
                deviceTimezone = deviceTimezone + "|" + managedTimezone.getID();
            }

            String versionInfo = "Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
            versionInfo = versionInfo + "\n" + AppPreferences.init(AboutActivity.this).getStringWithDefault("install_date", "") + " (" + AppPreferences.init(AboutActivity.this).getStringWithDefault("install_version", "") + ") ";

            String installPackage = "Local";

            // Two known store package names are mapped to display names. Null, empty or the system
            // package installer become "Local"; any other package name is shown as it is.
            String packageInstaller = AppUtils.getInstance(this).getInstallerPackage();
            if ("com.android.vending".equals(packageInstaller)) {
                packageInstaller = "Google Play";
            } else if ("com.amazon.venezia".equals(packageInstaller)) {
                packageInstaller = "Amazon Appstore";
            } else if (packageInstaller == null || packageInstaller.length() == 0 || "com.google.android.packageinstaller".equals(packageInstaller)) {
                packageInstaller = installPackage;
            }

            versionInfo = versionInfo + packageInstaller;

            String buildInfo = getBuildInfo();

            versionInfo += "\n" + buildInfo + "\nTZ: " + deviceTimezone + " (" + dateStringNew2 + ")";


            String deviceOS = "Android";
            // The order sets precedence: a stored google_tv_type of 1 wins, then the Amazon device
            // check, then the television check, and otherwise "Android".
            boolean isGoogleTV = AppPreferences.init(AboutActivity.this).getIntValue(-1, "google_tv_type") == 1;
            if (isGoogleTV)
                deviceOS = "Google TV";
            else if (MainActivityTV.isAmazonDevice())
                deviceOS = "Fire TV";
            else if (MainActivityTV.isTelevision(this))
                deviceOS = "Android TV";

            versionInfo += "\nDevice: " + getDeviceDisplayName(android.os.Build.MODEL) + " (API " + android.os.Build.VERSION.SDK_INT + ") " + deviceOS + "\nIP: " + AppUtils.getIpAddress();

            if (AppPreferences.init(AboutActivity.this).getStringWithDefault("MAC", "").length() > 0) {
                versionInfo = versionInfo + "\nE2-MAC: " + AppPreferences.init(AboutActivity.this).getStringWithDefault("MAC", "").toUpperCase();
            }

            versionInfo += "\nID: " + ListingHelper.getInstance().getMacId(AboutActivity.this);

            HashMap deviceProps = DeviceInfo2.properties;
            versionInfo += "\n" + ("Board: " + DeviceInfo2.getSystemProperty("ro.product.board") + " / Brand: " + DeviceInfo2.getSystemProperty("ro.product.brand"));

            // The stored player name defaults to "VLC", and "Internal" is shown as "VLC". It is
            // followed by the hardware setting, which defaults to 0.
            versionInfo += "\n" + AppPreferences.init(AboutActivity.this).getStringWithDefault("global_player", "VLC").replace("Internal", "VLC") + " HW: " + AppPreferences.init(getApplicationContext()).getIntValue(0, "settings_hardware");

            // This has its own try, so a failure to read the display mode drops only the mode and
            // its newline, not the rest of the text.
            try {
                versionInfo += " " + new DisplayModeHelper(AboutActivity.this).getCurrentMode().toShortString();
                versionInfo += "\n";
            } catch (Exception e) {
            }

            versionInfo += "\nSupport: support@help.example\n";
            versionInfo += getString(R.string.help) + ": https://guide.example/tvh-guide";

            titleVersion.setText(versionInfo + "\n");
        } catch (Exception ex) {
        }

        Button buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new ActionCallback(this, 3));

        // The check and set are not synchronized. They rely on onCreate running on the main
        // thread.
        if (!sInitialized) {
            sInitialized = true;
            TimezoneCheckAction action = new TimezoneCheckAction();
            TaskManager.getInstance(this).addTask(action);
        }

        try {
            // Unlike the text block, failures here are logged through logError rather than
            // ignored.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            AppUtils.log("Screen Details", false, false, false);
            AppUtils.log("---------------------------------------------------------", false, false, false);
            AppUtils.log("Screen Density: " + outMetrics.density, false, false, false);
            AppUtils.log("Screen DensityDpi: " + outMetrics.densityDpi, false, false, false);
            AppUtils.log("Screen Width Pix Width: " + outMetrics.widthPixels, false, false, false);
            AppUtils.log("Screen Width Pix Height: " + outMetrics.heightPixels, false, false, false);
            AppUtils.log("Screen Width xdpi: " + outMetrics.xdpi, false, false, false);
            AppUtils.log("Screen Width ydpi: " + outMetrics.ydpi, false, false, false);
            AppUtils.log("Screen Width ScaledDensity: " + outMetrics.scaledDensity, false, false, false);
            AppUtils.log("Screen UhdHelper: " + new DisplayModeHelper(this).getCurrentMode().toShortString(), false, false, false);
            AppUtils.log("---------------------------------------------------------", false, false, false);
        } catch (Exception e) {
            AppUtils.logError("Error in logDetails", e);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            rightPressCount++;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            leftPressCount++;
        }

        if (rightPressCount >= MAX_KEY_PRESS && !StringUtils.isPremium()) {
            rightPressCount = 0;
            executeShowBuyDialogCustom();
        } else if (leftPressCount >= MAX_KEY_PRESS && rightPressCount >= MAX_KEY_PRESS) {
            // ONLINE_CHECK is cleared before the debug dialog is shown.
            AppPreferences.init(AboutActivity.this).setString("ONLINE_CHECK", "");
            rightPressCount = 0;
            leftPressCount = 0;
            executeShowDebugDialogCustom();
        } else if (rightPressCount >= MAX_KEY_PRESS && StringUtils.isPremium()) {
            rightPressCount = 0;
            // The billing manager is obtained for this activity before the license task is queued.
            BillingManager.getInstanceWithOptions(AboutActivity.this, true, false);

            TaskManager taskManager = TaskManager.getInstance(this);
            // The last argument uses the same condition as the plain "Premium" marker in
            // getBuildInfo, no INVALID_VERSION plus a purchase token, but it also requires
            // isPremium.
            taskManager.addTask(new LicenseAction("OC", 5, "M_" + MainActivityTV.DEFAULT_TIMEOUT, AppUtils.getInstance(AboutActivity.this).getInstallerPackage(), StringUtils.isPremium(), AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), !AppPreferences.getInstance().getBoolean2("INVALID_VERSION", false) && StringUtils.isPremium() && ListingHelper.getInstance().hasPurchaseToken()));
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The activity is set on the dialog before show. Any exception from show is ignored, so the
     * dialog simply does not appear.
     */
    private void executeShowDebugDialogCustom() {
        DebugDialog pud = new DebugDialog();
        pud.activity2 = AboutActivity.this;
        try {
            pud.show(getFragmentManager(), "fragment_debug_dialog_custom");
        } catch (Exception e2) {
            // Ignore
        }
    }

    /**
     * Same pattern as the debug dialog: the activity is assigned before showing, and a failing
     * show is ignored.
     */
    private void executeShowBuyDialogCustom() {
        BuyCustomDialog pud = new BuyCustomDialog();
        pud.activity = AboutActivity.this;
        try {
            pud.show(getFragmentManager(), "fragment_buy_dialog_custom");
        } catch (Exception e2) {
            // Ignore
        }
    }
}
