/*
 * Empty abstract base for preference fragments, adding no members.
 */
package app.connection;

import android.preference.PreferenceFragment;

public abstract class BasePreferenceFragment extends PreferenceFragment {
}
