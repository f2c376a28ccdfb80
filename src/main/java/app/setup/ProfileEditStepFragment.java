/*
 * Edits or creates a connection profile as a guided step: a name field (id 1), a type row (id 1000
 * with sub-actions 1001 and 1002) shown only when the active profile id is not 0, and Next (-7)
 * and Cancel (-5) buttons. On Next the name is checked, and the comma-separated profile_list and
 * profile_keys preferences are rewritten to add or rename the active profile's entry. The name and
 * type are stored, and ConnectionSetupFragment follows in profile mode. Cancel or a BACK_CLICKED
 * event runs finishWizard. Creating the fragment cancels all queued tasks.
 */
package app.setup;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.player.DialogHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditStepFragment
        extends BaseGuidedStepFragment
        implements PropertyChangeListener {

    /**
     * True when creating a profile rather than renaming one. It is cleared after the first
     * successful save, so a second Next renames instead of adding again.
     */
    public boolean newProfile;
    /**
     * finishWizard reads it to decide whether the active profile is deleted, and it is passed to
     * ConnectionSetupFragment as canSearchDevices. This class never sets it.
     */
    public boolean profileSaved;

    public final void finishWizard() {
        if (profileSaved) {
            // Deletes the active profile unless its id is 0, then makes profile 0 active.
            int profileId = AppPreferences.init(getActivity()).activeProfileId;
            if (profileId != 0) {
                AppUtils.log("Removing new profile " + profileId, false, false, false);
                AppPreferences.init(getActivity()).deleteProfile(profileId);
            }
            AppPreferences.init(getActivity()).setActiveProfileId(0);
        }
        // Clears the setup flag and broadcasts RESTART_ACTIVITY to listeners before finishing the
        // activity.
        AppUtils.setupRunning = false;
        AppUtils.getInstance(getActivity()).notifyListeners(null, "RESTART_ACTIVITY");
        getActivity().finish();

    }

    /**
     * Keeps descriptions in step with edits. For the name action it copies the edited title into
     * the description. For a chosen sub-action it sets the type row's description to that
     * sub-action's label. Other ids change nothing.
     */
    public final void updateActionDescription(GuidedAction action) {
        if (action.getId() == 1) {
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(1));
        }
        if (action.getId() == 1001) {
            findActionById(1000).setDescription(getLocalizedString(R.string.profile_external));
            notifyActionChanged(findActionPositionById(1000));
        }
        if (action.getId() == 1002) {
            findActionById(1000).setDescription(getLocalizedString(R.string.profile_otherreceiver));
            notifyActionChanged(findActionPositionById(1000));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancels everything queued in TaskManager before the editor builds its actions.
        TaskManager.getInstance(getActivity()).cancelAll();

    }

    @Override
    public final void onCreateActions(final List<GuidedAction> actions, final Bundle savedInstanceState) {

        // Registered here and removed in onDestroy or after a successful Next, so BACK_CLICKED
        // ends the wizard while this step is showing.
        AppUtils.getInstance(getActivity()).addListener(this);

        // A new profile starts with the external-type label as its name. Otherwise the stored name
        // is shown, or the default profile label if none is stored.
        String t = AppPreferences.init(getActivity()).getStringWithDefault("profile_name", getString(R.string.default_profile));
        if (newProfile) {
            t = getLocalizedString(R.string.profile_type_external);
        }
        actions.add(new GuidedAction.Builder(getContext()).id(1).title(getLocalizedString(R.string.profilname2)).description(t).editTitle(t)
                .editDescription(getLocalizedString(R.string.profilname2)).editable(true).build());

        // Profile 0 gets no type choice; its type is forced to Default on save.
        if (AppPreferences.init(getActivity()).activeProfileId != 0) {
            ArrayList<GuidedAction> subActions = new ArrayList<>();
            subActions.add(new GuidedAction.Builder(getContext()).id(1001).title(getLocalizedString(R.string.profile_external)).build());
            subActions.add(new GuidedAction.Builder(getContext()).id(1002).title(getLocalizedString(R.string.profile_otherreceiver)).build());

            String type = AppPreferences.init(getActivity()).getStringWithDefault("profile_type", "Other");

            // Any stored type other than Other (case ignored) is shown as external. A new profile
            // is shown as external whatever is stored.
            boolean otherReceiver = (type.equalsIgnoreCase("Other"));
            if (newProfile) otherReceiver = false;

            String title = null;
            if (otherReceiver) {
                title = getLocalizedString(R.string.profile_otherreceiver);
            } else {
                title = getLocalizedString(R.string.profile_external);
            }
            actions.add(new GuidedAction.Builder(getContext()).id(1000).title(getLocalizedString(R.string.profile_type)).description(title).
                    subActions(subActions).build());
        }
    }

    @Override
    public final void onCreateButtonActions(final List<GuidedAction> actions, final Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(-7).hasNext(true).title(getLocalizedString(R.string.next)).build());
        // Next starts disabled; the setButtonActions override enables it once the buttons are
        // attached.
        actions.get(actions.size() - 1).setEnabled(false);
        actions.add(new GuidedAction.Builder(getContext()).id(-5).title(getLocalizedString(R.string.cancel)).build());
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(final Bundle savedInstanceState) {
        String title = getLocalizedString(R.string.edit_profile_title);
        if (newProfile) title = getLocalizedString(R.string.new_profile);
        String desc = getLocalizedString(R.string.wizard_profile);
        return new GuidanceStylist.Guidance(title, desc, null, null);
    }

    @Override
    public final GuidanceStylist onCreateGuidanceStylist() {
        return new TypedGuidanceStylist(4);
    }

    @Override
    public final void onDestroy() {
        AppUtils.getInstance(getActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onGuidedActionClicked(final GuidedAction action) {
        if (action.getId() == -7) {
            // The name is taken from the description, which updateActionDescription keeps equal to
            // the last edited title.
            String profileString = findActionById(1).getDescription().toString();

            boolean valid = true;

            // Blank or whitespace-only names are rejected with a dialog, and nothing is saved.
            if (profileString.trim().length() == 0) {
                DialogHelper.showWizard(getActivity(), R.string.profile_empty_title, R.string.profile_empty_msg, R.string.ok);
                valid = false;
            }

            if (valid && newProfile) {
                ArrayList<String> names = AppPreferences.init(getActivity()).getProfileNames();
                // Names are compared after removing commas, because commas separate the entries in
                // profile_list. For example, My,Box clashes with an existing MyBox.
                if (names.contains(profileString.replace(",", ""))) {
                    DialogHelper.showWizard(getActivity(), R.string.profile_exists_title, R.string.profile_exists_msg, R.string.ok);
                    valid = false;
                }
            }

            if (valid) {
                // The active profile id is appended as the new key as it stands.
                int profileId = AppPreferences.init(getActivity()).activeProfileId;
                if (newProfile) {
                    ArrayList<String> profileNames = AppPreferences.init(getActivity()).getProfileNames();


                    ArrayList<String> profileKeys = AppPreferences.init(getActivity()).getProfileKeys();
                    // Names and keys are appended together, so entry i of profile_list belongs to
                    // entry i of profile_keys.
                    profileKeys.add(profileId + "");
                    profileNames.add(profileString.replace(",", ""));

                    // Joins with commas and no trailing separator: names Home and Box become
                    // Home,Box.
                    String mergedList = "";
                    String mergedKeys = "";
                    for (String s : profileNames) {
                        if (mergedList.length() == 0) {
                            mergedList = s;
                        } else {
                            mergedList += "," + s;
                        }
                    }

                    for (String s : profileKeys) {
                        if (mergedKeys.length() == 0) {
                            mergedKeys = s;
                        } else {
                            mergedKeys += "," + s;
                        }
                    }

                    SharedPreferences.Editor edit = AppPreferences.getInstance().getEditor();

                    edit.putString("profile_list", mergedList);
                    edit.putString("profile_keys", mergedKeys);

                    // commit writes synchronously, so both lists are stored before
                    // PROFILE_LIST_CHANGED is sent.
                    edit.commit();

                    AppUtils.log("Profile saved: " + profileId + "/" + profileString, false, false, false);

                    AppUtils.getInstance(AppPreferences.init(getActivity()).context).notifyListeners(null, "PROFILE_LIST_CHANGED");

                    // Cleared so a later Next on this step renames the entry instead of appending
                    // a duplicate.
                    newProfile = false;
                } else {
                    ArrayList<String> profileNames = AppPreferences.init(getActivity()).getProfileNames();
                    ArrayList<String> profileKeys = AppPreferences.init(getActivity()).getProfileKeys();

                    String mergedList = "";
                    String mergedKeys = "";
                    int i = 0;
                    // Renames by position: where a key equals the active id, the name at the same
                    // index is replaced. If no key matches, the lists are written back unchanged.
                    for (String s : profileKeys) {
                        if (s.equals(profileId + "")) {
                            profileNames.set(i, profileString.replace(",", ""));
                        }
                        i++;
                    }

                    for (String s : profileNames) {
                        if (mergedList.length() == 0) {
                            mergedList = s;
                        } else {
                            mergedList += "," + s;
                        }
                    }

                    for (String s : profileKeys) {
                        if (mergedKeys.length() == 0) {
                            mergedKeys = s;
                        } else {
                            mergedKeys += "," + s;
                        }
                    }

                    SharedPreferences.Editor edit = AppPreferences.getInstance().getEditor();

                    edit.putString("profile_list", mergedList);
                    edit.putString("profile_keys", mergedKeys);

                    edit.commit();

                    AppUtils.log("Profile saved changed: " + profileId + "/" + profileString, false, false, false);

                    AppUtils.getInstance(AppPreferences.init(getActivity()).context).notifyListeners(null, "PROFILE_LIST_CHANGED");

                }

                // The stored profile_name keeps any commas; only the list entries have them
                // removed.
                AppPreferences.init(getActivity()).setString("profile_name", profileString);

                String type = "Other";
                // The type is External only when the type row shows the external label, otherwise
                // Other, and profile id 0 overrides both with Default.
                if (findActionById(1000) != null && findActionById(1000).getDescription().equals(getLocalizedString(R.string.profile_external))) {
                    type = "External";
                }

                if (profileId == 0) type = "Default";
                AppPreferences.init(getActivity()).setString("profile_type", type);


                final ConnectionSetupFragment fragment = new ConnectionSetupFragment();
                fragment.profileMode = true;
                // ConnectionSetupFragment runs in profile mode, with device search allowed only
                // when profileSaved is true.
                fragment.canSearchDevices = profileSaved;
                GuidedStepSupportFragment.add(getFragmentManager(), fragment, R.id.lb_guidedstep_host);

                // Unregistered once this step hands off, so a later BACK_CLICKED no longer runs
                // finishWizard from here.
                AppUtils.getInstance(getActivity()).removeListener(this);

            }
        } else if (action.getId() == -5) {
            finishWizard();
        }
    }

    @Override
    public final void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);
        // After a cancelled edit, the description is set again from the edit title.
        updateActionDescription(action);
    }

    @Override
    public final long onGuidedActionEditedAndProceed(GuidedAction action) {
        updateActionDescription(action);
        // Returning ACTION_ID_NEXT moves on to the next action once the edit is done.
        return GuidedAction.ACTION_ID_NEXT;
    }

    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {


        // For a new profile, picking a type also replaces the name with that type's label, which
        // the user can still edit.
        if (action.getId() == 1002) {
            if (newProfile) {
                findActionById(1).setDescription(getLocalizedString(R.string.profile_otherreceiver));
                findActionById(1).setEditTitle(getLocalizedString(R.string.profile_otherreceiver));
                notifyActionChanged(findActionPositionById(1));
            }
        }

        if (action.getId() == 1001) {
            if (newProfile) {
                findActionById(1).setDescription(getLocalizedString(R.string.profile_type_external));
                findActionById(1).setEditTitle(getLocalizedString(R.string.profile_type_external));
                notifyActionChanged(findActionPositionById(1));
            }
        }

        updateActionDescription(action);


        // The superclass result decides whether the sub-action list closes.
        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Back from the host is handled like Cancel.
        if ("BACK_CLICKED".equals(event.getPropertyName())) {
            finishWizard();
        }
    }

    @Override
    public final void setButtonActions(List<GuidedAction> actions) {
        super.setButtonActions(actions);

        // Enables Next only after the buttons are set, reversing the disabled state given in
        // onCreateButtonActions.
        if (findButtonActionById(-7) != null) {
            findButtonActionById(-7).setEnabled(true);
            notifyButtonActionChanged(findButtonActionPositionById(-7));
        }
    }

}
