/*
 * Base for the app's dialog fragments: a host activity can be set explicitly, and the framework's
 * attached activity is the fallback. Resource lookup and onStart are wrapped so that exceptions
 * are not passed on.
 */
package app.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;

public abstract class BaseDialogFragment extends DialogFragment {
    public Activity activity;

    /**
     * Returns the explicitly set activity; only when that is null does it use getActivity(), which
     * may itself be null.
     */
    public final Activity getHostActivity() {
        if (activity == null && getActivity() != null)
            return getActivity();

        return activity;
    }

    /**
     * Prefers the host activity's resources; if there is no host or the call throws, it falls back
     * to the fragment's own getResources().
     */
    public final Resources getSafeResources() {
        try {
            if (getHostActivity() != null)
                return getHostActivity().getResources();
        } catch (Exception ignored) {
        }

        return getResources();
    }

    /**
     * Associate a fragment with an activity.
     *
     * @param activity host for fragment.
     */
    public void setActivity(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        // Exceptions from the superclass start are swallowed, and because the method is final no
        // subclass can change this.
        try {
            super.onStart();
        } catch (Exception ignored) {
        }
    }
}
