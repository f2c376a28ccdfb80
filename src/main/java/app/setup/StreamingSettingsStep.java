/*
 * Edits the streaming server settings: host, port, HTTPS, authentication, user, password and
 * streaming profile. Each field is prefilled from its *_stream preference, falling back to the
 * matching *_internal one. setButtonActions sets the initial button and auth-field states and
 * starts one BackgroundTask, guarded by connectionTestRunning, while the profile action (id 10) is
 * disabled. updateActionDescription copies edits into descriptions. Save/Next reads those
 * descriptions, strips the scheme and port from the host, stores everything and runs a
 * ReachabilityCheckTask behind a progress dialog. isLastStep selects the Save or Next label.
 */
package app.setup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.rows.BackgroundTask;

public class StreamingSettingsStep extends BaseGuidedStepFragment {

    public boolean startedFromSetup;
    /**
     * Stops setButtonActions from starting a second BackgroundTask; it is reset only when
     * Save/Next cancels the task.
     */
    public boolean connectionTestRunning = false;
    public AsyncTask connectionTask;
    public boolean isLastStep;

    /**
     * Returns "443" when AppUtils.useHttpsPort() is true, otherwise "9981".
     */
    public String getDefaultPort() {
        AppUtils appUtils = AppUtils.getInstance(getActivity());
        if (appUtils.useHttpsPort()) {
            return "443";
        }
        return "9981";
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The description and edit title both use edittext_host_streaming, then
        // edittext_host_internal, then "".
        actions.add(new GuidedAction.Builder(getContext())
                .id(3)
                .title(getLocalizedString(R.string.server2))
                .description(AppPreferences.init(getContext()).getStringWithDefault("edittext_host_streaming", AppPreferences.init(getActivity()).getStringWithDefault("edittext_host_internal", "")))
                .editTitle(AppPreferences.init(getContext()).getStringWithDefault("edittext_host_streaming", AppPreferences.init(getActivity()).getStringWithDefault("edittext_host_internal", "")))
                .editDescription(getLocalizedString(R.string.hostname_or_ip_address))
                .editable(true)
                .build());

        // Only digits can be typed; the default comes from getDefaultPort().
        actions.add(new GuidedAction.Builder(getContext())
                .id(4)
                .title(getLocalizedString(R.string.port_service2))
                .description(AppPreferences.init(getContext()).getStringWithDefault("edittext_port_streaming_service", getDefaultPort()))
                .editTitle(AppPreferences.init(getContext()).getStringWithDefault("edittext_port_streaming_service", getDefaultPort()))
                .editDescription(getLocalizedString(R.string.port_service2_desc))
                .editable(true)
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(7)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(AppPreferences.init(getContext()).getBoolean2("check_https_stream", AppPreferences.init(getActivity()).getBoolean2("check_https_internal", false)))
                .title(getLocalizedString(R.string.use_https))
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(8)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(AppPreferences.init(getContext()).getBoolean2("check_useauthentication_stream", AppPreferences.init(getContext()).getBoolean2("check_useauthentication_internal", false)))
                .title(getLocalizedString(R.string.login_needed_stream))
                .build());

        // The user defaults to "root" and starts disabled until setButtonActions applies the
        // authentication flag.
        actions.add(new GuidedAction.Builder(getContext())
                .id(6)
                .title(getLocalizedString(R.string.user2))
                .description((AppPreferences.init(getContext())).getStringWithDefault("edittext_user_stream", AppPreferences.init(getContext()).getStringWithDefault("edittext_user_internal", "root")))
                .editDescription(getLocalizedString(R.string.user2))
                .editTitle(AppPreferences.init(getContext()).getStringWithDefault("edittext_user_stream", AppPreferences.init(getContext()).getStringWithDefault("edittext_user_internal", "root")))
                .editable(true)
                .enabled(false)
                .build());

        // The description always shows a fixed mask; the real password lives only in the edit
        // title, which is why Save reads the edit title for action 5.
        actions.add(new GuidedAction.Builder(getContext())
                .id(5)
                .title(getLocalizedString(R.string.password2))
                .description("●●●●●")
                .editDescription(getLocalizedString(R.string.password2))
                .editTitle(AppPreferences.init(getContext()).getStringWithDefault("edittext_password_stream", AppPreferences.init(getContext()).getStringWithDefault("edittext_password_internal", "")))
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .editable(true)
                .enabled(false)
                .build());


        // The profile action starts with an empty sub-action list; sub-actions with ids from 1001
        // to 1099 are handled in onSubGuidedActionClicked.
        List<GuidedAction> listTranscodingPort = new ArrayList<GuidedAction>();

        // The description holds the stored "tvhprofile" or, by default, the localized default
        // profile label.
        actions.add(new GuidedAction.Builder(getContext())
                .id(10)
                .title(getLocalizedString(R.string.streaming_profile))
                .description(AppPreferences.init(getActivity()).getStringWithDefault("tvhprofile", getActivity().getString(R.string.profile_default)))
                .subActions(listTranscodingPort)
                .build());

    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // On the last step the button reads Save and shows no next arrow.
        actions.add(new GuidedAction.Builder(getContext())
                .id(-7)
                .hasNext(!isLastStep)
                .title(getLocalizedString(isLastStep ? R.string.save : R.string.next))
                .build());

        // Disabled here; setButtonActions enables it if a host is already stored.
        actions.get(actions.size() - 1).setEnabled(false);

        actions.add(new GuidedAction.Builder(getContext())
                .id(-5)
                .title(getLocalizedString(R.string.back))
                .build());

    }

    public boolean isHostConfigValid() {
        // Valid when both actions exist and the host and the port each have a non-empty edit title
        // or description. updateActionDescription calls this before copying the edit title, so a
        // host just cleared to "" still passes while its description holds the old value.
        return (findActionById(3) != null && findActionById(4) != null && (findActionById(3).getEditTitle().length() > 0 || findActionById(3).getDescription().length() > 0) && (findActionById(4).getDescription().length() > 0 || findActionById(4).getEditTitle().length() > 0));
    }

    public void setSaveButtonEnabled(boolean enabled) {
        if (findButtonActionById(-7) != null) {
            findButtonActionById(-7).setEnabled(enabled);
            notifyButtonActionChanged(findButtonActionPositionById(-7));
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getLocalizedString(R.string.streaming);

        String instruction = getLocalizedString(R.string.wizard_streaming);

        return new GuidanceStylist.Guidance(title, instruction, null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7) {

            // Cancels a still-running BackgroundTask before saving.
            if (connectionTask != null) {
                connectionTask.cancel(true);
                connectionTestRunning = false;
            }

            // Save data
            String streamingHost = findActionById(3).getDescription().toString();
            // The values come from the descriptions, except the password, whose description is
            // only the mask.
            String streamingPort = findActionById(4).getDescription().toString();

            String streamingUser = findActionById(6).getDescription().toString();
            String streamingPassword = findActionById(5).getEditTitle().toString();

            boolean useHttps = findActionById(7).isChecked();
            boolean useAuthentication = findActionById(8).isChecked();

            if (streamingHost.contains("http://") || streamingHost.contains("https://") || streamingHost.contains("ftp://")) {
                streamingHost = streamingHost.replace("http://", "").replace("https://", "").replace("ftp://", "").trim();
            }

            // Cut off a port, unless the host is a bracketed IPv6 address
            if (!(streamingHost.contains("[") && streamingHost.contains("]"))) {
                if (streamingHost.contains(":")) {
                    int position = streamingHost.indexOf(":");
                    streamingHost = streamingHost.substring(0, position);
                }
            }

            AppPreferences.init(getActivity()).setString("edittext_host_streaming", streamingHost.trim());
            AppPreferences.init(getActivity()).setString("edittext_port_streaming_service", streamingPort.trim());

            // User and password are stored only when authentication is checked; otherwise the
            // earlier stored values stay.
            if (useAuthentication) {
                AppPreferences.init(getActivity()).setString("edittext_user_stream", streamingUser);
                AppPreferences.init(getActivity()).setString("edittext_password_stream", streamingPassword);
            }
            AppPreferences.init(getActivity()).setBoolean("check_useauthentication_stream", useAuthentication);
            AppPreferences.init(getActivity()).setBoolean("check_https_stream", useHttps);

            // Transcoding is switched off every time this step is saved.
            AppPreferences.init(getActivity()).setBoolean("transcoding_enabled", false);

            String streamingTranscoding = findActionById(10).getDescription().toString();
            // The localized default label is stored as an empty "tvhprofile".
            if (getLocalizedString(R.string.profile_default).equals(streamingTranscoding)) {
                AppPreferences.init(getActivity()).setString("tvhprofile", "");
            } else {
                AppPreferences.init(getActivity()).setString("tvhprofile", streamingTranscoding);
            }

            // Check the connection with the saved settings
            ProgressDialog progress = AppUtils.getInstance(getContext()).createProgressDialog(R.string.check_connection, R.style.Theme_ZenroTec_Leanback_AlertDialog, getActivity());
            (new ReachabilityCheckTask(this, this, progress)).executeOnExecutor(AppUtils.getInstance(getActivity()).getExecutor(0));
        } else if (action.getId() == -5) {
            getFragmentManager().popBackStack();
        } else if (action.getId() == 8) {
            // The authentication checkbox enables or disables the user and password fields.
            setAuthFieldsEnabled(action.isChecked());
        } else if (action.getId() == 7) {
            boolean https = action.isChecked();

            // The port is swapped only while it still holds a default. With useHttpsPort() false,
            // checking HTTPS turns 9981 into 443 and unchecking turns 443 back into 9981. With
            // useHttpsPort() true the default is already 443, so neither branch changes it, and a
            // custom port is never touched.
            if (findActionPositionById(4) >= 0) {

                if (https && findActionById(4).getDescription().toString().equals(getDefaultPort())) {
                    findActionById(4).setDescription("443");
                    findActionById(4).setEditTitle("443");
                } else if (!https && findActionById(4).getDescription().toString().equals("443")) {
                    findActionById(4).setDescription(getDefaultPort());
                    findActionById(4).setEditTitle(getDefaultPort());
                }
                notifyActionChanged(findActionPositionById(4));
            }
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Only sub-actions with ids 1001 to 1099 count; the chosen title becomes the description
        // that Save stores as the profile.
        if (action.getId() > 1000 && action.getId() < 1100) {
            findActionById(10).setDescription(action.getTitle());
            findActionById(10).setEditTitle(action.getTitle());
            notifyActionChanged(findActionPositionById(10));
        }

        // The superclass result decides how the sub-action menu reacts.
        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);
        updateActionDescription(action);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        updateActionDescription(action);
        return GuidedAction.ACTION_ID_NEXT;
    }

    /**
     * Host and port also refresh the Save button, the user field only syncs its text, and the
     * password is left out so that its mask stays.
     */
    public void updateActionDescription(GuidedAction action) {
        if (action.getId() == 3) {
            setSaveButtonEnabled(isHostConfigValid());
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(3));
        } else if (action.getId() == 4) {
            setSaveButtonEnabled(isHostConfigValid());
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(4));
        } else if (action.getId() == 6) {
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(6));
        }
    }

    public void setAuthFieldsEnabled(boolean enabled) {
        // Each field is changed only if it is present in the list, as its position shows.
        if (findActionPositionById(6) >= 0) {
            findActionById(6).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(6));
        }
        if (findActionPositionById(5) >= 0) {
            findActionById(5).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(5));
        }
    }

    @Override
    public void setButtonActions(List<GuidedAction> buttonActions) {
        super.setButtonActions(buttonActions);

        // The initial Save state is based on the stored host, not on the current field contents.
        setSaveButtonEnabled(AppPreferences.init(getContext()).getStringWithDefault("edittext_host_streaming", AppPreferences.init(getActivity()).getStringWithDefault("edittext_host_internal", "")).length() > 0);
        setAuthFieldsEnabled(AppPreferences.init(getContext()).getBoolean2("check_useauthentication_stream", AppPreferences.init(getContext()).getBoolean2("check_useauthentication_internal", false)));

        // Action 10 is disabled while the BackgroundTask runs on executor 0; the task receives
        // this fragment and the profile action id 10.
        if (!connectionTestRunning) {
            findActionById(10).setEnabled(false);
            connectionTestRunning = true;
            connectionTask = (new BackgroundTask(this, this, 10)).executeOnExecutor(AppUtils.getInstance(getActivity()).getExecutor(0));
        }
    }
}
