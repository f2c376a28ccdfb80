/*
 * Base class for the setup screens: a leanback guided-step fragment that looks up strings with a
 * fallback and guards view creation. Subclasses use getLocalizedString for their titles and
 * descriptions. They inherit the onCreateView wrapper, which is final, so they cannot replace it.
 */
package app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;

public class BaseGuidedStepFragment
        extends GuidedStepSupportFragment {

    /**
     * Tries the fragment's own getString first. If that throws, it asks AppUtils for its resource
     * context. If that also fails it returns an empty string, so no lookup exception reaches the
     * caller.
     */
    public final String getLocalizedString(int resourceID) {
        try {
            return getString(resourceID);
        } catch (Exception e) {
            // Fall back to the app's own resources
            try {
                return AppUtils.getInstance(getContext()).getResourceContext().getString(resourceID);
            } catch (Exception ex) {
                return "";
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Any exception from building the view is logged, but only messages that mention
            // WebView (in any case) lead to a toast and to finishing the activity. Every failing
            // case falls through to return null.
            return super.onCreateView(inflater, container, savedInstanceState);
        } catch (Exception ex) {
            AppUtils.logException("Exception with WebView", ex);
            // A broken WebView makes the layout fail, so inform the user and close
            if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("webview")) {
                AppUtils.getInstance(getActivity()).showToast(getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, getActivity().getString(R.string.webview_issue));
                getActivity().finish();
            }
        }

        return null;
    }

}
