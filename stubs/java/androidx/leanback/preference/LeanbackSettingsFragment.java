/*
 * Stand-in for androidx.leanback:leanback-preference's LeanbackSettingsFragment (framework fragment
 * variant; the library is not served): a frame with one preference pane at its right edge
 * (settings_preference_fragment_container). When first created it asks the subclass for the first
 * screen (onPreferenceStartInitialScreen); startPreferenceFragment shows a fragment in the pane,
 * keeping the one before it on the child back stack, which BACK pops again.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.preference.internal.OutlineOnlyWithChildrenFrameLayout;
import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback, PreferenceFragment.OnPreferenceStartScreenCallback {

    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                FragmentManager children = getChildFragmentManager();
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && children.getBackStackEntryCount() > 0) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        children.popBackStack();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        OutlineOnlyWithChildrenFrameLayout pane = new OutlineOnlyWithChildrenFrameLayout(inflater.getContext(), null);
        pane.setId(R.id.settings_preference_fragment_container);
        root.addView(pane, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public void startPreferenceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentById(R.id.settings_preference_fragment_container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.settings_preference_fragment_container, fragment).commit();
    }
}
