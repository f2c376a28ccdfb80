/*
 * Loads a preference screen from the XML resource and optional "root" key given in the fragment
 * arguments, with no listeners or summaries.
 */
package settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

public final class ResourcePreferenceFragment extends LeanbackPreferenceFragment {
    /**
     * Fixed at construction and used only to pick a switch branch.
     */
    public final int type;

    /**
     * The no-argument constructor, with type 0, lets the framework recreate the fragment from
     * saved state.
     */
    public ResourcePreferenceFragment() {
        this(0);
    }

    public ResourcePreferenceFragment(int type) {
        this.type = type;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // All three branches run the same steps, so the type value does not change what is loaded.
        // Each branch reads "preferenceResource" and adds the whole resource when "root" is
        // absent, or else shows only the subtree under that key.
        switch (this.type) {
            case 0:
                String root = getArguments().getString("root", null);
                int prefResId = getArguments().getInt("preferenceResource");
                if (root == null) {
                    addPreferencesFromResource(prefResId);
                } else {
                    setPreferencesFromResource(prefResId, root);
                }
                break;
            case 1:
                String root2 = getArguments().getString("root", null);
                int prefResId2 = getArguments().getInt("preferenceResource");
                if (root2 == null) {
                    addPreferencesFromResource(prefResId2);
                } else {
                    setPreferencesFromResource(prefResId2, root2);
                }
                break;
            default:
                String root3 = getArguments().getString("root", null);
                int prefResId3 = getArguments().getInt("preferenceResource");
                if (root3 == null) {
                    addPreferencesFromResource(prefResId3);
                } else {
                    setPreferencesFromResource(prefResId3, root3);
                }
                break;
        }
    }
}
