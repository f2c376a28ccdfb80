/*
 * Stand-in for androidx.leanback:leanback-preference's LeanbackPreferenceFragment (framework fragment
 * variant, over androidx.preference's PreferenceFragment; the library is not served): the preference
 * list under a title line showing the screen's title. Clicks that open another fragment or screen go
 * to the LeanbackSettingsFragment that holds it.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(inflater.getContext());
        layout.addView(titleView);
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getPreferenceScreen() != null && getPreferenceScreen().getTitle() != null) {
            titleView.setText(getPreferenceScreen().getTitle());
        }
    }

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
