package app.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.mediarouter.media.c_2;

import app.AppUtils;
import app.StringUtils;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class AppPreferences {
    public static AppPreferences instance;
    public static SharedPreferences sharedPrefs;
    public static SharedPreferences noBackupPrefs;
    public Context context;
    public boolean active = false;
    public int activeProfileId = 0;
    // Keys stored once per profile, as "<key>_<profile id>" for every profile but 0
    public final ArrayList<String> profileSpecificKeys;

    public AppPreferences() {
        ArrayList<String> keys = new ArrayList<>();
        this.profileSpecificKeys = keys;
        c_2.addFour(keys, "edittext_host_internal", "check_https_internal", "edittext_port_internal", "check_useauthentication_internal");
        c_2.addFour(this.profileSpecificKeys, "edittext_user_internal", "edittext_password_internal", "edittext_host_ftp", "edittext_portftp");
        c_2.addFour(this.profileSpecificKeys, "edittext_user_ftp", "edittext_password_ftp", "edittext_host_streaming", "edittext_port_streaming_service");
        c_2.addFour(this.profileSpecificKeys, "edittext_port_streaming_movie", "profile_name", "streaming_disabled", "ftp_disabled");
        c_2.addFour(this.profileSpecificKeys, "profile_type", "transcoding_enabled", "transcoding_params_enabled", "port_transcoding");
        c_2.addFour(this.profileSpecificKeys, "transcoding_behaviour", "transcoding_framerate", "transcoding_bitrate", "transcoding_resolution");
        c_2.addFour(this.profileSpecificKeys, "transcoding_codec", "webif", "autoswitch", "check_https_stream");
        c_2.addFour(this.profileSpecificKeys, "check_https_transcoding", "transcoding_type", "MAC", "MAC_MANUAL");
        c_2.addFour(this.profileSpecificKeys, "IP", "tuner_count", "check_useauthentication_stream", "edittext_user_stream");
        c_2.addFour(this.profileSpecificKeys, "edittext_password_stream", "check_useauthentication_transcode", "edittext_user_transcode", "edittext_password_transcode");
        c_2.addFour(this.profileSpecificKeys, "session_token", "excluded_bouquets", "devicemodel", "tvhprofile");
        c_2.addFour(this.profileSpecificKeys, "edittext_movie_dir", "edittext_trash_dir", "active_bq", "timezone");
        this.profileSpecificKeys.add("check_always_zap_profile");
    }

    public static AppPreferences init(Context context) {
        if (instance == null || sharedPrefs == null) {
            AppPreferences appPreferences = new AppPreferences();
            instance = appPreferences;
            if (context != null) {
                appPreferences.context = context;
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                noBackupPrefs = context.getSharedPreferences("nobackup", Context.MODE_PRIVATE);
            }
            if (sharedPrefs == null) {
                AppUtils.log("ERROR: sharedPrefs ist null", false, false, false);
                if (context != null) {
                    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                } else {
                    Context storedContext = instance.context;
                    if (storedContext != null) {
                        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(storedContext);
                    } else {
                        // values are read but not used
                        boolean reload = DreamFragment.forceReload;
                        int flag = BasePropertyListener.DEFAULT_FLAG;
                    }
                }
            } else {
                AppUtils.log("setActiveProfileByID" + sharedPrefs.getInt("active_profile", 0), false, false, false);
                instance.setActiveProfileId(sharedPrefs.getInt("active_profile", 0));
            }
        }
        if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            AppUtils.log("ERROR: Accessing null instance of Preferences. Init first", false, false, false);
        }
        return instance;
    }

    // The accessor and readers under the other names the callers use
    public static AppPreferences getInstance(Context context) {
        return init(context);
    }

    public static AppPreferences forActivity(Context context) {
        return init(context);
    }

    public static AppPreferences from(Context context) {
        return init(context);
    }

    public static AppPreferences getDefault() {
        return getInstance();
    }

    public final boolean getBoolean2(String str, boolean z) {
        return getBoolean(str, z);
    }

    public final boolean getBooleanValue(String str, boolean z) {
        return getBoolean(str, z);
    }

    public final String getString(String str, String str2) {
        return getStringWithDefault(str, str2);
    }

    public final String getString2(int i, String str) {
        return getProfileString(i, str);
    }

    public final long getLong2(String str, long j) {
        return getLong(str, j);
    }

    public final Set<String> getStringSet2(String str, HashSet<String> hashSet) {
        return getStringSet(str, hashSet);
    }

    public final int getInt(int i, String str) {
        return getIntValue(i, str);
    }

    public final int getValue(int i, String str) {
        return getIntValue(i, str);
    }

    public final int getProfileId() {
        return getProfileIdIfOther();
    }

    public final void putBoolean(String str, boolean z) {
        setBoolean(str, z);
    }

    public final void putString(String str, String str2) {
        setString(str, str2);
    }

    public final SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public final boolean hasCrashLogSetting() {
        return getPrefs().contains("sendCrashLog");
    }

    public final int getActiveProfileId() {
        return this.activeProfileId;
    }

    public final int getProfileIdIfOther() {
        return getStringWithDefault("profile_type", "").equals("Other") ? this.activeProfileId : 0;
    }

    public final String getActiveProfileName() {
        String key = StringUtils.formatWithDefault(new StringBuilder(), this.activeProfileId, "");
        int indexOf = getProfileKeys().indexOf(key);
        return getProfileNames().get(indexOf < 0 ? 0 : indexOf);
    }

    public final boolean getProfileBoolean(int i, String str) {
        if (i != 0 && this.profileSpecificKeys.contains(str)) {
            return getPrefs().getBoolean(str + "_" + i, false);
        }
        return getPrefs().getBoolean(str, false);
    }

    public final boolean getBoolean(String str, boolean z) {
        return getPrefs().getBoolean(profileKey(str), z);
    }

    public final Integer getIntegerValue(int i, String str) {
        try {
            return Integer.valueOf(getPrefs().getString(profileKey(str), i + ""));
        } catch (Exception e) {
            try {
                return Integer.valueOf(getPrefs().getInt(profileKey(str), i));
            } catch (Exception ignored) {
                return Integer.valueOf(i);
            }
        }
    }

    public final int getIntValue(int i, String str) {
        try {
            return Integer.parseInt(getPrefs().getString(profileKey(str), i + ""));
        } catch (Exception e) {
            try {
                return getPrefs().getInt(profileKey(str), i);
            } catch (Exception ignored) {
                return i;
            }
        }
    }

    public final String profileKey(String str) {
        if (this.activeProfileId != 0 && this.profileSpecificKeys.contains(str)) {
            StringBuilder sb = StringUtils.prefixWith(str, "_").append(this.activeProfileId);
            return sb.toString();
        }
        return str;
    }

    public final long getLong(String str, long j) {
        return getPrefs().getLong(profileKey(str), j);
    }

    public final int createProfile() {
        int i = 1;
        Iterator<String> it = getProfileKeys().iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (Integer.parseInt(next) > i) {
                i = Integer.parseInt(next);
            }
        }
        int newId = i + 1;
        SharedPreferences.Editor edit = getInstance().getEditor();
        Iterator<String> keyIterator = this.profileSpecificKeys.iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            edit.remove(key + "_" + newId);
        }
        edit.commit();
        return newId;
    }

    public final int getProfileIdAt(int i) {
        try {
            return Integer.parseInt(getProfileKeys().get(i));
        } catch (Exception e) {
            return 0;
        }
    }

    public final ArrayList<String> getProfileKeys() {
        ArrayList<String> arrayList = new ArrayList<>();
        String string = getPrefs().getString("profile_keys", "0");
        String[] split = string.split(",");
        String[] parts = split.length == 0 ? new String[]{"0"} : split;
        for (String str : parts) {
            arrayList.add(str);
        }
        return arrayList;
    }

    public final String getProfileNameById(int i) {
        int indexOf = getProfileKeys().indexOf("" + i);
        return getProfileNames().get(indexOf);
    }

    public final ArrayList<String> getProfileNames() {
        ArrayList<String> arrayList = new ArrayList<>();
        if (getPrefs() == null) {
            AppUtils.log("SharedPrefs is null", false, false, false);
            return null;
        }
        String string = getPrefs().getString("profile_list", this.context.getString(R.string.profile_default));
        String[] split = string.split(",");
        String[] parts = split.length == 0 ? new String[]{this.context.getString(R.string.profile_default)} : split;
        for (String str : parts) {
            arrayList.add(str);
        }
        return arrayList;
    }

    public final SharedPreferences getPrefs() {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        }
        return sharedPrefs;
    }

    public final String getProfileString(int i, String str) {
        if (i != 0 && this.profileSpecificKeys.contains(str)) {
            str = str + "_" + i;
        }
        try {
            return getPrefs().getString(str, "");
        } catch (ClassCastException e) {
            int value = getPrefs().getInt(str, Integer.MAX_VALUE);
            return value == Integer.MAX_VALUE ? "" : String.valueOf(value);
        }
    }

    public final String getStringWithDefault(String str, String str2) {
        String profileKey = profileKey(str);
        try {
            return getPrefs().getString(profileKey, str2);
        } catch (ClassCastException e) {
            int i = getPrefs().getInt(profileKey, Integer.MAX_VALUE);
            return i == Integer.MAX_VALUE ? str2 : String.valueOf(i);
        }
    }

    public final Set<String> getStringSet(String str, HashSet<String> hashSet) {
        return getPrefs().getStringSet(profileKey(str), hashSet);
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void removeKey(String str) {
        String profileKey = profileKey(str);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.remove(profileKey);
        edit.commit();
    }

    public final void removeKeyForAllProfiles(String str) {
        Iterator<String> it = getProfileKeys().iterator();
        while (it.hasNext()) {
            String next = it.next();
            String concatParts = "0".equals(next) ? str : StringUtils.concatParts(str, "_", next);
            SharedPreferences.Editor edit = getInstance().getEditor();
            edit.remove(concatParts);
            edit.commit();
        }
    }

    public final void deleteProfile(int i) {
        Iterator<String> it = getProfileKeys().iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (("" + i).equals(it.next())) {
                ArrayList<String> profileNames = getProfileNames();
                ArrayList<String> profileKeys = getProfileKeys();
                profileKeys.remove(index);
                profileNames.remove(index);
                Iterator<String> nameIterator = profileNames.iterator();
                StringBuilder namesBuilder = new StringBuilder();
                while (nameIterator.hasNext()) {
                    String name = nameIterator.next();
                    if (namesBuilder.length() == 0) {
                        namesBuilder = new StringBuilder(name);
                    } else {
                        namesBuilder.append(",");
                        namesBuilder.append(name);
                    }
                }
                StringBuilder keysBuilder = new StringBuilder();
                Iterator<String> keyIterator = profileKeys.iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (keysBuilder.length() == 0) {
                        keysBuilder = new StringBuilder(key);
                    } else {
                        keysBuilder.append(",");
                        keysBuilder.append(key);
                    }
                }
                SharedPreferences.Editor edit = getInstance().getEditor();
                edit.putString("profile_list", namesBuilder.toString());
                edit.putString("profile_keys", keysBuilder.toString());
                edit.commit();
                break;
            } else {
                index++;
            }
        }
        AppUtils.log("Profile delete: " + i, false, false, false);
        AppUtils.forContext(this.context).sendEvent(null, "PROFILE_LIST_CHANGED");
    }

    public final void setActiveFlag(boolean z) {
        this.active = z;
    }

    public final void setActiveProfileByName(String str) {
        Iterator<String> it = getProfileNames().iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (str.equals(it.next())) {
                AppUtils.log("Profile active: " + str, false, false, false);
                break;
            } else {
                i++;
            }
        }
        if (getProfileKeys().size() > i) {
            this.activeProfileId = Integer.parseInt(getProfileKeys().get(i));
            SharedPreferences.Editor edit = getInstance().getEditor();
            edit.putInt("active_profile", this.activeProfileId);
            edit.commit();
        }
    }

    public final void setActiveProfileId(int i) {
        this.activeProfileId = i;
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putInt("active_profile", this.activeProfileId);
        edit.commit();
        AppUtils.log("Profile active ID: " + i, false, false, false);
    }

    public final void activateFirstProfile() {
        this.activeProfileId = Integer.parseInt(getProfileKeys().get(0));
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putInt("active_profile", this.activeProfileId);
        edit.commit();
        AppUtils.log("Profile active: 0", false, false, false);
    }

    public final void setBoolean(String str, boolean z) {
        String profileKey = profileKey(str);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putBoolean(profileKey, z);
        edit.commit();
    }

    public final void setInt(int i, String str) {
        String profileKey = profileKey(str);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putInt(profileKey, i);
        edit.commit();
    }

    public final void setLong(String str, long j) {
        String profileKey = profileKey(str);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putLong(profileKey, j);
        edit.commit();
    }

    public final void setString(String str, String str2) {
        String profileKey = profileKey(str);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putString(profileKey, str2);
        edit.commit();
    }

    public final void setStringSet(String str, Set<String> set) {
        String profileKey = profileKey(str);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putStringSet(profileKey, set);
        edit.commit();
    }
}
