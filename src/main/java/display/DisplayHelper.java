/*
 * Shared helper for the look of the TV screens: applyTheme (also called applyDisplay,
 * applyWindowSettings, init and attach) gives an activity the app's leanback theme before its
 * views are made; the media row presenters ask it for their row theme (getThemeId, getCardWidth,
 * getItemStyle, getRowHeight), where 0 keeps the presenter's default. verifyPurchase stands in for
 * the licence server check: it never confirms a licence (0: not licensed, nothing revoked).
 */
package display;

import android.app.Activity;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class DisplayHelper {
    public static DisplayHelper instance;

    public static DisplayHelper getInstance() {
        if (instance == null) {
            instance = new DisplayHelper();
        }
        return instance;
    }

    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.Theme_ZenroTec_Leanback);
    }

    public void applyDisplay(Activity activity) {
        applyTheme(activity);
    }

    public void applyWindowSettings(Activity activity) {
        applyTheme(activity);
    }

    public void init(Activity activity) {
        applyTheme(activity);
    }

    public void attach(Activity activity) {
        applyTheme(activity);
    }

    public int getThemeId(Activity activity, boolean alternate) {
        return 0;
    }

    public static int getCardWidth(Activity activity, boolean alternate) {
        return 0;
    }

    public int getItemStyle(Activity activity, boolean alternate) {
        return 0;
    }

    public int getRowHeight(Activity activity, boolean alternate) {
        return 0;
    }

    public Integer verifyPurchase(Activity activity, String packageName, boolean valid, boolean online, String version,
            String serial, boolean trial, boolean lifetime, String signature, boolean expired) {
        return 0;
    }
}
