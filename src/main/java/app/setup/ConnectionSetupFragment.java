/*
 * Builds a guided setup step that collects the server host, port, HTTPS flag and an optional
 * login, saves them to AppPreferences, then starts a ConnectionTestTask to try them. Every method
 * finds its actions by numeric id: 3 host, 4 port, 7 HTTPS, 8 login, 6 user, 5 password, 1000
 * device search, -7 next and -5 back. When button actions are set, the fragment registers itself
 * with AppUtils as a property change listener and starts a BackgroundTask for device search. Each
 * discovered host arrives through propertyChange, goes into discoveredHosts and is handed to a
 * ServerListUpdater on the UI thread. Picking a sub-action with an id from 1001 to 1099 copies its
 * title into the host field.
 */
package app.setup;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.rows.BackgroundTask;

public class ConnectionSetupFragment extends BaseGuidedStepFragment implements PropertyChangeListener {
    /**
     * Handle of the running device search; clicking next cancels it when it is set.
     */
    public AsyncTask connectionTask;
    /**
     * Lets the device search action appear even when profileMode is on.
     */
    public boolean canSearchDevices;
    /**
     * Set when clicking next cancels a running search task.
     */
    public boolean cancelled = false;
    /**
     * Stops a second search from starting each time button actions are set again; clicking next
     * clears it.
     */
    public boolean discovering = false;
    /**
     * Appended from propertyChange, which may run off the UI thread, and cleared when a new search
     * starts; copy-on-write keeps readers iterating over a stable snapshot during those writes.
     */
    public final CopyOnWriteArrayList<String> discoveredHosts = new CopyOnWriteArrayList<>();
    /**
     * Switches the guidance text and hides the search action unless canSearchDevices is also set.
     */
    public boolean profileMode = false;

    /**
     * True only when host and port both exist and each has a non-empty edit title or description.
     * For example, an empty host with port 9981 gives false.
     */
    public final boolean isConnectionFilled() {
        if (findActionById(3L) == null || findActionById(4L) == null) {
            return false;
        }
        return (findActionById(3L).getEditTitle().length() > 0 || findActionById(3L).getDescription().length() > 0) && (findActionById(4L).getDescription().length() > 0 || findActionById(4L).getEditTitle().length() > 0);
    }

    /**
     * Enables or disables the next button and redraws it; does nothing before the button actions
     * exist.
     */
    public final void setNextEnabled(boolean enabled) {
        if (findButtonActionById(-7L) != null) {
            findButtonActionById(-7L).setEnabled(enabled);
            notifyButtonActionChanged(findButtonActionPositionById(-7L));
        }
    }

    /**
     * Copies the edited text into the description so the list shows it, and rechecks the next
     * button after host or port edits. The password (id 5) is not handled here, so its masked
     * description stays.
     */
    public final void refreshActionText(GuidedAction action) {
        if (action.getId() == 3) {
            setNextEnabled(isConnectionFilled());
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(3L));
        } else if (action.getId() == 4) {
            setNextEnabled(isConnectionFilled());
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(4L));
        } else if (action.getId() == 6) {
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(6L));
        }
    }

    /**
     * Positions are checked first because these actions may be absent; a negative position means
     * not found.
     */
    public final void setAuthFieldsEnabled(boolean enabled) {
        if (findActionPositionById(6L) >= 0) {
            findActionById(6L).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(6L));
        }
        if (findActionPositionById(5L) >= 0) {
            findActionById(5L).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(5L));
        }
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final void onCreateActions(List actions, Bundle savedInstanceState) {
        // A profile_type of External leaves out the search action; otherwise it appears unless
        // profileMode is on without canSearchDevices.
        AppPreferences prefs = AppPreferences.init(getActivity());
        String profileType = prefs.getStringWithDefault("profile_type", "");
        if (!"External".equals(profileType) && (!this.profileMode || this.canSearchDevices)) {
            actions.add(new GuidedAction.Builder(getContext()).id(1000L).title(getLocalizedString(R.string.search_devices)).enabled(false).build());
        }
        // The description and the edit title both start from the stored host, so the description
        // can be read back as the current value.
        actions.add(new GuidedAction.Builder(getContext()).id(3L).title(getLocalizedString(R.string.server2)).description(AppPreferences.init(getContext()).getStringWithDefault("edittext_host_internal", "")).editTitle(AppPreferences.init(getContext()).getStringWithDefault("edittext_host_internal", "")).editDescription(getLocalizedString(R.string.hostname_or_ip_address)).editable(true).build());
        // Input type 2 is the number class, so only digits can be typed; 9981 is used when no port
        // is stored.
        actions.add(new GuidedAction.Builder(getContext()).id(4L).title(getLocalizedString(R.string.port2)).description(AppPreferences.init(getContext()).getStringWithDefault("edittext_port_internal", "9981")).editTitle(AppPreferences.init(getContext()).getStringWithDefault("edittext_port_internal", "9981")).editDescription(getLocalizedString(R.string.port2)).editable(true).editInputType(2).build());
        actions.add(new GuidedAction.Builder(getContext()).id(7L).checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked(AppPreferences.init(getContext()).getBoolean2("check_https_internal", false)).title(getLocalizedString(R.string.use_https)).build());
        actions.add(new GuidedAction.Builder(getContext()).id(8L).checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked(AppPreferences.init(getContext()).getBoolean2("check_useauthentication_internal", false)).title(getLocalizedString(R.string.login_needed)).build());
        // User and password start disabled; setButtonActions enables them when the stored login
        // flag is set.
        actions.add(new GuidedAction.Builder(getContext()).id(6L).title(getLocalizedString(R.string.user2)).description(AppPreferences.init(getContext()).getStringWithDefault("edittext_user_internal", "")).editDescription(getLocalizedString(R.string.user2)).editTitle(AppPreferences.init(getContext()).getStringWithDefault("edittext_user_internal", "")).editable(true).enabled(false).build());
        // Input type 129 is text with the password variation (1 | 128), so typing is masked. The
        // description is a fixed mask and never shows the real value.
        actions.add(new GuidedAction.Builder(getContext()).id(5L).title(getLocalizedString(R.string.password2)).description("●●●●●").editDescription(getLocalizedString(R.string.password2)).editTitle(AppPreferences.init(getContext()).getStringWithDefault("edittext_password_internal", "")).editInputType(129).editable(true).enabled(false).build());
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final void onCreateButtonActions(List actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(-7L).hasNext(true).title(getLocalizedString(R.string.next)).build());
        ((GuidedAction) actions.get(actions.size() - 1)).setEnabled(false);
        actions.add(new GuidedAction.Builder(getContext()).id(-5L).title(getLocalizedString(R.string.back)).build());
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getLocalizedString(R.string.connection), this.profileMode ? getLocalizedString(R.string.web_interface_host_internal_profile) : getLocalizedString(R.string.web_interface_host_internal), null, null);
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final GuidanceStylist onCreateGuidanceStylist() {
        return new TypedGuidanceStylist(6);
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7L) {
            // Stops device search before the test so it does not keep posting hosts; cancelled and
            // discovering record this.
            AsyncTask asyncTask = this.connectionTask;
            if (asyncTask != null) {
                asyncTask.cancel(true);
                this.cancelled = true;
                this.discovering = false;
            }
            // Host, port and user come from the descriptions, which refreshActionText keeps in
            // step with edits, with spaces removed. The password comes from the edit title because
            // its description is only the mask.
            String tvServer = findActionById(3L).getDescription().toString().replace(" ", "");
            String tvPort = findActionById(4L).getDescription().toString().replace(" ", "");
            String tvUser = findActionById(6L).getDescription().toString().replace(" ", "");
            String tvPassword = findActionById(5L).getEditTitle().toString();
            boolean tvHttps = findActionById(7L).isChecked();
            boolean tvAuth = findActionById(8L).isChecked();
            if (tvServer.contains("http://") || tvServer.contains("https://") || tvServer.contains("ftp://")) {
                tvServer = tvServer.replace("http://", "").replace("https://", "").replace("ftp://", "").trim();
            }
            // Strip a port suffix unless the host is a bracketed IPv6 address
            if ((!tvServer.contains("[") || !tvServer.contains("]")) && tvServer.contains(":")) {
                // Keeps the text before the first colon, so tv.local:9981 becomes tv.local; text
                // holding both brackets, such as [::1], is left whole.
                tvServer = tvServer.substring(0, tvServer.indexOf(":"));
            }
            AppPreferences.init(getActivity()).setString("edittext_host_internal", tvServer.trim());
            AppPreferences.init(getActivity()).setString("edittext_port_internal", tvPort.trim());
            // Stored credentials are overwritten only when login is on, so turning it off keeps
            // the old ones.
            if (tvAuth) {
                AppPreferences.init(getActivity()).setString("edittext_user_internal", tvUser);
                AppPreferences.init(getActivity()).setString("edittext_password_internal", tvPassword);
            }
            AppPreferences.init(getActivity()).setBoolean("check_useauthentication_internal", tvAuth);
            AppPreferences.init(getActivity()).setBoolean("check_https_internal", tvHttps);
            // Settings are saved before the test starts; the task gets this fragment and a
            // progress dialog.
            ConnectionTestTask cTask = new ConnectionTestTask(getActivity(), this, AppUtils.getInstance(getContext()).createProgressDialog(R.string.check_connection, R.style.Theme_ZenroTec_Leanback_AlertDialog, getActivity()));
            cTask.executeOnExecutor(AppUtils.getInstance(getActivity()).getExecutor(0), new String[0]);
            return;
        }
        if (action.getId() == -5L) {
            getFragmentManager().popBackStack();
            return;
        }
        // The checkbox state has already toggled by this point, so it directly drives the user and
        // password fields.
        if (action.getId() == 8) {
            setAuthFieldsEnabled(action.isChecked());
            return;
        }
        if (action.getId() == 7) {
            boolean isHttps = action.isChecked();
            if (findActionPositionById(4L) >= 0) {
                // Swaps the port only while it still holds the other default: 9981 becomes 443
                // when HTTPS is turned on, and 443 goes back to 9981 when it is turned off. A
                // custom port stays.
                if (isHttps && findActionById(4L).getDescription().toString().equals("9981")) {
                    findActionById(4L).setDescription("443");
                    findActionById(4L).setEditTitle("443");
                } else if (!isHttps && findActionById(4L).getDescription().toString().equals("443")) {
                    findActionById(4L).setDescription("9981");
                    findActionById(4L).setEditTitle("9981");
                }
                notifyActionChanged(findActionPositionById(4L));
            }
        }
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);
        refreshActionText(action);
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final long onGuidedActionEditedAndProceed(GuidedAction action) {
        refreshActionText(action);
        // Returning -2 (GuidedAction.ACTION_ID_NEXT) moves focus to the following action after an
        // edit.
        return -2L;
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final boolean onSubGuidedActionClicked(GuidedAction action) {
        // Ids 1001 to 1099 mark discovered hosts. The title becomes the host and next is enabled
        // without checking the port.
        if (action.getId() > 1000 && action.getId() < 1100) {
            findActionById(3L).setDescription(action.getTitle());
            findActionById(3L).setEditTitle(action.getTitle());
            notifyActionChanged(findActionPositionById(3L));
            setNextEnabled(true);
        }
        return super.onSubGuidedActionClicked(action);
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent evt) {
        if ("NETWORK_DEVICE_DISCOVERED".equals(evt.getPropertyName())) {
            try {
                // The new value is cast to String; any failure here is ignored so discovery keeps
                // going.
                this.discoveredHosts.add((String) evt.getNewValue());
                // getActivity is null once the fragment is detached, and then the UI refresh is
                // skipped.
                if (this.discoveredHosts.size() > 0 && getActivity() != null) {
                    getActivity().runOnUiThread(new ServerListUpdater(this));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override // androidx.leanback.app.GuidedStepSupportFragment
    public final void setButtonActions(List actions) {
        super.setButtonActions(actions);
        // Next is enabled from the stored values, not the fields, so a saved host and port enable
        // it at once.
        setNextEnabled(AppPreferences.init(getContext()).getStringWithDefault("edittext_host_internal", "").length() > 0 && AppPreferences.init(getContext()).getStringWithDefault("edittext_port_internal", "80").length() > 0);
        setAuthFieldsEnabled(AppPreferences.init(getContext()).getBoolean2("check_useauthentication_internal", false));
        // Registers on every call, so the fragment receives discovery events from AppUtils.
        AppUtils.getInstance(getActivity()).addPropertyChangeListener(this);
        // Starts a search only when the search action exists and none is running; the host list is
        // emptied first.
        if (findActionById(1000L) != null && !this.discovering) {
            findActionById(1000L).setEnabled(false);
            this.discovering = true;
            this.discoveredHosts.clear();
            this.connectionTask = new BackgroundTask(this, this, 9).executeOnExecutor(AppUtils.getInstance(getActivity()).getExecutor(0), new String[0]);
        }
    }
}
