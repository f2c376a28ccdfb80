/*
 * Same int-tolerant reading as CustomListPreference, but built on the framework
 * android.preference.ListPreference instead of the AndroidX one.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPreferenceCompat extends ListPreference {


    /**
     * The style arguments are dropped; only context and attrs are passed to the superclass.
     */
    public CustomListPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
    }

    public CustomListPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public CustomListPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListPreferenceCompat(Context context) {
        super(context);
    }

    @Override
    public final String getPersistedString(String defaultReturnValue) {
        try {
            return super.getPersistedString(defaultReturnValue);
        } catch (ClassCastException e) {
            int toInt = getPreferenceManager().getSharedPreferences().getInt(getKey(), -100);
            if (toInt != -100) {
                return String.valueOf(toInt);
            }
        }
        return defaultReturnValue;
    }

}
