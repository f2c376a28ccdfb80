/*
 * Collects a name (action 5) and a URL (action 3) in editable fields and hands them to
 * DownloadUrlHandler when Download is pressed. The guidance also shows a local web-server address
 * ending in /download. The fragment registers with AppUtils as a listener when its actions are
 * created and unregisters in onDestroy, and a DOWNLOAD_URL_RECEIVED event closes the activity.
 * updateActionDescription copies each edit into the action's description and re-evaluates the
 * Download button. The click handler reads the descriptions, not the edit titles.
 */
package app.setup;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import app.AppUtils;
import app.download.DownloadUrlHandler;

public class DownloadUrlStep extends BaseGuidedStepFragment implements PropertyChangeListener {

    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // Registration pairs with removeListener in onDestroy.
        AppUtils.getInstance(getActivity()).addListener(this);

        actions.add(new GuidedAction.Builder(getContext())
                .id(5)
                .title(getLocalizedString(R.string.name))
                .editTitle(getLocalizedString(R.string.name))
                .editDescription(getLocalizedString(R.string.name))
                .editable(true)
                .build());


        actions.add(new GuidedAction.Builder(getContext())
                .id(3)
                .title("URL")
                .editTitle("https://")
                .editDescription("URL")
                .editable(true)
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(-7)
                .hasNext(true)
                .title(getLocalizedString(R.string.download))
                .build());

        // Download starts disabled; setButtonActions disables it again after the superclass sets
        // the buttons.
        actions.get(actions.size() - 1).setEnabled(false);

        actions.add(new GuidedAction.Builder(getContext())
                .id(-5)
                .title(getLocalizedString(R.string.back))
                .build());

        // Copies the prefilled edit titles into the descriptions and evaluates the button state
        // once the buttons exist.
        updateActionDescription(findActionById(3));
        updateActionDescription(findActionById(5));

    }


    public boolean isUrlValid() {
        return (findActionById(3) != null && findActionById(3).getEditTitle() != null && findActionById(3).getDescription() != null && findActionById(3).getEditTitle().toString().replace("https://", "").replace("http://", "").length() > 0 );
    }

    public void setDownloadEnabled(boolean enabled) {
        if (findButtonActionById(-7) != null) {
            findButtonActionById(-7).setEnabled(enabled);
            // Notifying by position makes the button row redraw with the new enabled state.
            notifyButtonActionChanged(findButtonActionPositionById(-7));
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getLocalizedString(R.string.download_direct_title);


        String instruction = getLocalizedString(R.string.download_direct_web);

        String ip = AppUtils.getIpAddress();
        instruction = instruction + "\nhttp://" + ip + ":" + AppUtils.getInstance(getActivity()).getWebServerPort(getActivity()) + "/download";


        return new GuidanceStylist.Guidance(title, instruction, null, null);
    }

    @Override
    public void onDestroy() {
        AppUtils.getInstance(getActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7) {
            // Download
            String url = findActionById(3).getDescription().toString().replace(" ","");
            String name = findActionById(5).getDescription().toString().trim();

            DownloadUrlHandler.getInstance(getActivity()).startDownload(url, name);

            // REFRESH_MENU is broadcast before the activity finishes.
            AppUtils.getInstance(getActivity()).notifyListeners(null, "REFRESH_MENU");
            getActivity().finish();
        } else if (action.getId() == -5) {
            getActivity().finish();
        }
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);
        // After a cancel, the description is resynced from the current edit title.
        updateActionDescription(action);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        updateActionDescription(action);
        return GuidedAction.ACTION_ID_NEXT;
    }

    public void updateActionDescription(GuidedAction action) {
        if (action.getId() == 3) {
            // The button state depends only on the URL field, whichever field changed.
            setDownloadEnabled(isUrlValid());
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(3));
        } else if (action.getId() == 5) {
            setDownloadEnabled(isUrlValid());
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(5));
        }
    }

    @Override
    public void setButtonActions(List buttonActions) {
        super.setButtonActions(buttonActions);

        setDownloadEnabled(false);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("DOWNLOAD_URL_RECEIVED".equals(evt.getPropertyName())) {
            try {

                // Any exception is swallowed, including the case where the fragment is detached
                // and getActivity() returns null.
                getActivity().finish();
            } catch (Exception e) {
            }
        }
    }

}
