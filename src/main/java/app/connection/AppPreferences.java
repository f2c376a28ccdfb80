/*
 * Wraps Android SharedPreferences in a process-wide singleton that keeps settings per connection
 * profile. init builds the instance, binds the default preferences and a separate "nobackup" file,
 * and restores the active profile id from "active_profile". Keyed readers and writers pass each
 * key through profileKey. For a key in profileSpecificKeys, and while a profile other than 0 is
 * active, profileKey adds "_<id>" to the key, so profile 0 always uses the bare key. Profiles are
 * held in two comma-separated strings matched by position: "profile_keys" holds the ids and
 * "profile_list" holds the names. Many short methods forward to these under other names.
 */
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
    /**
     * Shared instance. init replaces it only while it or sharedPrefs is null, so the first init
     * with a working context fixes it for the process.
     */
    public static AppPreferences instance;
    /**
     * Default preferences of the context. getPrefs fills this in from context when it is null.
     */
    public static SharedPreferences sharedPrefs;
    public static SharedPreferences noBackupPrefs;
    public Context context;
    public boolean active = false;
    /**
     * Id whose suffixed keys are in use, where 0 means the bare keys. init restores it only once
     * sharedPrefs is bound.
     */
    public int activeProfileId = 0;
    // Keys stored once per profile, as "<key>_<profile id>" for every profile but 0
    public final ArrayList<String> profileSpecificKeys;

    /**
     * Fills profileSpecificKeys with the keys that each profile stores separately. Keys not in
     * this list are shared by all profiles.
     */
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

    /**
     * Returns the singleton. It builds a new one only when the instance or sharedPrefs is missing.
     * If the first call passes a null context, nothing gets bound: the fallback reads the new
     * instance's context, which is still null, so sharedPrefs stays null and the active profile is
     * not restored.
     */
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
                // setActiveProfileId writes the value it just read back under "active_profile" and
                // commits it. instance is already assigned, so its getInstance call finds this
                // object.
                AppUtils.log("setActiveProfileByID" + sharedPrefs.getInt("active_profile", 0), false, false, false);
                instance.setActiveProfileId(sharedPrefs.getInt("active_profile", 0));
            }
        }
        // A later call with a real context fills in the context of an instance first built without
        // one. If that context is null too, it stays null.
        if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Does not create the instance. Before any init it logs and returns null, so callers must run
     * init first.
     */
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

    public final boolean getBoolean2(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public final boolean getBooleanValue(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        return getStringWithDefault(key, defaultValue);
    }

    public final String getString2(int profileId, String key) {
        return getProfileString(profileId, key);
    }

    public final long getLong2(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public final Set<String> getStringSet2(String key, HashSet<String> defaultValue) {
        return getStringSet(key, defaultValue);
    }

    /**
     * Note the argument order: the default comes first and the key second, the reverse of the
     * boolean and long readers.
     */
    public final int getInt(int defaultValue, String key) {
        return getIntValue(defaultValue, key);
    }

    public final int getValue(int defaultValue, String key) {
        return getIntValue(defaultValue, key);
    }

    public final int getProfileId() {
        return getProfileIdIfOther();
    }

    public final void putBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    public final void putString(String key, String value) {
        setString(key, value);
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

    /**
     * Returns the active id only when the active profile's "profile_type" reads exactly "Other".
     * Any other type, or no stored type, gives 0.
     */
    public final int getProfileIdIfOther() {
        return getStringWithDefault("profile_type", "").equals("Other") ? this.activeProfileId : 0;
    }

    /**
     * Finds the active id's position in profile_keys and returns the name at the same position in
     * profile_list. If the id is not listed, indexOf gives -1 and the first name is returned
     * instead.
     */
    public final String getActiveProfileName() {
        String key = StringUtils.formatWithDefault(new StringBuilder(), this.activeProfileId, "");
        int indexOf = getProfileKeys().indexOf(key);
        return getProfileNames().get(indexOf < 0 ? 0 : indexOf);
    }

    /**
     * Reads the given profile's copy rather than the active one, with false as the default. For
     * example, profile 3 and "streaming_disabled" read "streaming_disabled_3". A key outside the
     * list is read bare for every profile.
     */
    public final boolean getProfileBoolean(int profileId, String key) {
        if (profileId != 0 && this.profileSpecificKeys.contains(key)) {
            return getPrefs().getBoolean(key + "_" + profileId, false);
        }
        return getPrefs().getBoolean(key, false);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(profileKey(key), defaultValue);
    }

    /**
     * Integer settings may be stored either as text or as ints, so text is tried first. An int
     * value makes getString throw ClassCastException, and getInt then reads it. Text that is not a
     * number, such as "abc", fails parsing; getInt on that text then throws too, so the default is
     * returned. A missing key yields the default's text, for example "5", which parses back to 5.
     */
    public final Integer getIntegerValue(int defaultValue, String key) {
        try {
            return Integer.valueOf(getPrefs().getString(profileKey(key), defaultValue + ""));
        } catch (Exception e) {
            try {
                return Integer.valueOf(getPrefs().getInt(profileKey(key), defaultValue));
            } catch (Exception ignored) {
                return Integer.valueOf(defaultValue);
            }
        }
    }

    /**
     * Same lookup order as getIntegerValue but returns a primitive.
     */
    public final int getIntValue(int defaultValue, String key) {
        try {
            return Integer.parseInt(getPrefs().getString(profileKey(key), defaultValue + ""));
        } catch (Exception e) {
            try {
                return getPrefs().getInt(profileKey(key), defaultValue);
            } catch (Exception ignored) {
                return defaultValue;
            }
        }
    }

    /**
     * For a listed key with a nonzero active id, the stored name is the key, "_" and the id, so
     * "profile_name" under id 2 is stored under its "_2" form. Any other key, or active id 0,
     * comes back unchanged.
     */
    public final String profileKey(String key) {
        if (this.activeProfileId != 0 && this.profileSpecificKeys.contains(key)) {
            StringBuilder sb = StringUtils.prefixWith(key, "_").append(this.activeProfileId);
            return sb.toString();
        }
        return key;
    }

    public final long getLong(String key, long defaultValue) {
        return getPrefs().getLong(profileKey(key), defaultValue);
    }

    /**
     * The new id is one more than the largest listed id, and never below 2 because the search
     * starts at 1. Keys "0,1,4" give 5; keys "0" alone give 2. Any values left under that id's
     * suffix are removed, so the profile starts empty. The new id is not added to profile_keys or
     * profile_list here. An id that is not a number throws NumberFormatException.
     */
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

    /**
     * An index outside the list, or an id that does not parse, returns 0.
     */
    public final int getProfileIdAt(int index) {
        try {
            return Integer.parseInt(getProfileKeys().get(index));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits the stored id list. With nothing stored, the list is the single id "0". split drops
     * trailing empty parts, so a stored "," yields length 0, which also falls back to "0".
     */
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

    /**
     * The id must appear in profile_keys. Otherwise indexOf returns -1 and get throws.
     */
    public final String getProfileNameById(int profileId) {
        int indexOf = getProfileKeys().indexOf("" + profileId);
        return getProfileNames().get(indexOf);
    }

    /**
     * Names in stored order, matching profile_keys by position, with the localized default profile
     * name used when none is stored. This needs a non-null context and returns null only when
     * getPrefs does.
     */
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

    /**
     * Like getProfileBoolean, but for strings with "" as the default. An int value makes getString
     * throw ClassCastException, so the int is returned as text instead. Integer.MAX_VALUE marks a
     * missing value, so a stored MAX_VALUE also reads as "".
     */
    public final String getProfileString(int profileId, String key) {
        if (profileId != 0 && this.profileSpecificKeys.contains(key)) {
            key = key + "_" + profileId;
        }
        try {
            return getPrefs().getString(key, "");
        } catch (ClassCastException e) {
            int value = getPrefs().getInt(key, Integer.MAX_VALUE);
            return value == Integer.MAX_VALUE ? "" : String.valueOf(value);
        }
    }

    /**
     * Same int fallback as getProfileString, but on the active profile's key and with the caller's
     * default.
     */
    public final String getStringWithDefault(String key, String defaultValue) {
        String profileKey = profileKey(key);
        try {
            return getPrefs().getString(profileKey, defaultValue);
        } catch (ClassCastException e) {
            int i = getPrefs().getInt(profileKey, Integer.MAX_VALUE);
            return i == Integer.MAX_VALUE ? defaultValue : String.valueOf(i);
        }
    }

    public final Set<String> getStringSet(String key, HashSet<String> defaultValue) {
        return getPrefs().getStringSet(profileKey(key), defaultValue);
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Removes only the active profile's copy of the key.
     */
    public final void removeKey(String key) {
        String profileKey = profileKey(key);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.remove(profileKey);
        edit.commit();
    }

    /**
     * Profile "0" uses the bare key and every other id uses key + "_" + id, with one commit per
     * profile. Unlike profileKey, this does not check profileSpecificKeys.
     */
    public final void removeKeyForAllProfiles(String key) {
        Iterator<String> it = getProfileKeys().iterator();
        while (it.hasNext()) {
            String next = it.next();
            String concatParts = "0".equals(next) ? key : StringUtils.concatParts(key, "_", next);
            SharedPreferences.Editor edit = getInstance().getEditor();
            edit.remove(concatParts);
            edit.commit();
        }
    }

    /**
     * Finds the id's position, removes that position from both lists, and rewrites both strings so
     * they stay aligned. For example, keys "0,2,5" with names "A,B,C" minus id 2 become "0,5" and
     * "A,C". Values stored under the id's suffix and activeProfileId are left as they are. The log
     * and the "PROFILE_LIST_CHANGED" event are sent even when the id is not found.
     */
    public final void deleteProfile(int profileId) {
        Iterator<String> it = getProfileKeys().iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (("" + profileId).equals(it.next())) {
                ArrayList<String> profileNames = getProfileNames();
                ArrayList<String> profileKeys = getProfileKeys();
                profileKeys.remove(index);
                profileNames.remove(index);
                Iterator<String> nameIterator = profileNames.iterator();
                StringBuilder namesBuilder = new StringBuilder();
                while (nameIterator.hasNext()) {
                    String name = nameIterator.next();
                    // The first entry starts the builder, and every later one is added after a
                    // comma, so no leading comma is written.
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
        AppUtils.log("Profile delete: " + profileId, false, false, false);
        AppUtils.forContext(this.context).sendEvent(null, "PROFILE_LIST_CHANGED");
    }

    public final void setActiveFlag(boolean active) {
        this.active = active;
    }

    /**
     * The position of the first matching name picks the id at the same position. If no name
     * matches, i ends at the name count. The active profile then changes only if profile_keys
     * holds more entries than that.
     */
    public final void setActiveProfileByName(String name) {
        Iterator<String> it = getProfileNames().iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (name.equals(it.next())) {
                AppUtils.log("Profile active: " + name, false, false, false);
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

    /**
     * Stores any id without checking that it appears in profile_keys.
     */
    public final void setActiveProfileId(int profileId) {
        this.activeProfileId = profileId;
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putInt("active_profile", this.activeProfileId);
        edit.commit();
        AppUtils.log("Profile active ID: " + profileId, false, false, false);
    }

    /**
     * Takes the first listed id, which is not 0 once profile 0 has been removed from the lists.
     */
    public final void activateFirstProfile() {
        this.activeProfileId = Integer.parseInt(getProfileKeys().get(0));
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putInt("active_profile", this.activeProfileId);
        edit.commit();
        AppUtils.log("Profile active: 0", false, false, false);
    }

    /**
     * Each writer maps the key through profileKey, then commits synchronously through a new
     * editor.
     */
    public final void setBoolean(String key, boolean value) {
        String profileKey = profileKey(key);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putBoolean(profileKey, value);
        edit.commit();
    }

    public final void setInt(int value, String key) {
        String profileKey = profileKey(key);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putInt(profileKey, value);
        edit.commit();
    }

    public final void setLong(String key, long value) {
        String profileKey = profileKey(key);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putLong(profileKey, value);
        edit.commit();
    }

    public final void setString(String key, String value) {
        String profileKey = profileKey(key);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putString(profileKey, value);
        edit.commit();
    }

    public final void setStringSet(String key, Set<String> value) {
        String profileKey = profileKey(key);
        SharedPreferences.Editor edit = getInstance().getEditor();
        edit.putStringSet(profileKey, value);
        edit.commit();
    }
}
