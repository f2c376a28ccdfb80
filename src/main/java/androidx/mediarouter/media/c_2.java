/*
 * Small shared helpers the shrinker pulled out of the app's screens (not part of the media router
 * library): read a boolean preference for a fragment (r, s), copy a string set preference (copyStringSet),
 * reset a boolean preference and hand the store on (setBoolean), check a box from a preference (setCheckedFromPreference),
 * load a drawable for a fragment (getDrawable), add four items to a list (addFour), log a built message (appendAndLog),
 * name a task priority (priorityName), and the step that stood before lost code (m).
 */
package androidx.mediarouter.media;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import app.AppUtils;
import app.connection.AppPreferences;
import app.dialog.BaseDialogFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class c_2 {
    public static Drawable getDrawable(Fragment fragment, int id) {
        return ContextCompat.getDrawable(fragment.getActivity(), id);
    }

    public static Set<String> copyStringSet(AppPreferences preferences, String key) {
        return new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
    }

    public static AppPreferences setBoolean(AppPreferences preferences, String key, boolean value, Object owner) {
        preferences.setBoolean(key, value);
        return preferences;
    }

    public static void m(Activity activity) {
    }

    public static void setCheckedFromPreference(BaseDialogFragment dialog, String key, boolean def, CheckBox checkBox) {
        checkBox.setChecked(AppPreferences.init(dialog.getHostActivity()).getBoolean(key, def));
    }

    public static void appendAndLog(StringBuilder sb, String text, boolean z, boolean z2, boolean z3) {
        sb.append(text);
        AppUtils.log(sb.toString(), z, z2, z3);
    }

    public static <T> void addFour(List<T> list, T a, T b, T c, T d) {
        list.add(a);
        list.add(b);
        list.add(c);
        list.add(d);
    }

    public static boolean r(Fragment fragment, String key, boolean def) {
        return AppPreferences.init(fragment.getActivity()).getBoolean(key, def);
    }

    public static boolean s(Fragment fragment, String key, boolean def) {
        return AppPreferences.init(fragment.getActivity()).getBoolean(key, def);
    }

    public static String priorityName(int priority) {
        switch (priority) {
            case 1: return "REALTIME";
            case 2: return "HIGH";
            case 3: return "FIRST";
            case 4: return "NORMAL";
            case 5: return "LAST";
            case 6: return "MOVE";
            case 7: return "CUSTOM";
            case 8: return "PARALLEL";
            default: return "null";
        }
    }
}
