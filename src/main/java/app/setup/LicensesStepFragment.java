/*
 * Shows license HTML supplied by the caller in a WebView, with a close action that finishes the
 * activity. The caller must assign licenseHtml before the view is created. TypedGuidanceStylist
 * type 3 supplies the layout that contains the webviewpolicy view.
 */
package app.setup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.List;

public class LicensesStepFragment
        extends BaseGuidedStepFragment {

    /**
     * Read only in onViewCreated; setting it after that does not reload the page.
     */
    public String licenseHtml;

    @Override
    public final void onCreateActions(final List<GuidedAction> actions, final Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(-7).title(getLocalizedString(R.string.close)).hasNext(false).build());

    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(final Bundle savedInstanceState) {
        final String title = getLocalizedString(R.string.licenses);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override
    public final GuidanceStylist onCreateGuidanceStylist() {
        return new TypedGuidanceStylist(3);
    }

    @Override
    public final void onDestroyView() {




        super.onDestroyView();
    }

    @Override
    public final void onGuidedActionClicked(final GuidedAction action) {
        getFragmentManager();

        // -7 is the only action, and clicking it finishes the hosting activity.
        if (action.getId() == -7) {
            getActivity().finish();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        WebView webviewPolicy = view.findViewById(R.id.webviewpolicy);

        try {
            // Any exception while loading is swallowed, leaving the page blank.
            webviewPolicy.loadDataWithBaseURL(null, licenseHtml, "text/html", "utf-8", null);
        } catch (Exception e) {

        }


    }


}
