/*
 * Carries a chosen profile's id, name and active flag from the delete prompt to where the deletion
 * runs. Only onDialogShown acts; the playback hooks are empty.
 */
package app.connection;

import android.app.Dialog;
import android.app.Fragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.player.PlayerCallbacks;

public final class ProfileDeleteCallback implements PlayerCallbacks {
	@Override
	public final void onPlayerStopped() {
	}

	public final ProfileDeleteClickListener parent;

	public final int profileId;

	public final String profileName;

	/**
	 * The caller computes this before the dialog opens, by comparing the profile id with the
	 * active one.
	 */
	public final boolean wasCurrent;

	public ProfileDeleteCallback(ProfileDeleteClickListener parent, int profileId, String profileName, boolean wasCurrent) {
		this.parent = parent;
		this.profileId = profileId;
		this.profileName = profileName;
		this.wasCurrent = wasCurrent;
	}

	/**
	 * Deletes the profile, shows a status message, calls activateFirstProfile
	 * if the deleted profile was the active one, and notifies listeners that
	 * the locations changed.
	 */
	@Override
	public final void onDialogShown(Dialog dialog) {
		ProfileDeleteClickListener parent = this.parent;
		AppPreferences.init(parent.fragment.getActivity()).deleteProfile(profileId);

		Fragment fragment = parent.fragment;
		AppUtils.getInstance(fragment.getActivity())
				.showStatusMessage(fragment.getActivity(), 1, R.color.tv_brand_blue_darker,
						fragment.getString(R.string.deleted_profile) + " " + profileName);

		// This runs after the delete, so activateFirstProfile works on the preferences without the
		// removed profile.
		if (wasCurrent) {
			AppPreferences.init(fragment.getActivity()).activateFirstProfile();
		}

		// Listeners get a LOCATIONS_DATA_CHANGED notice with a null value once the preference
		// changes are done.
		AppUtils.getInstance(fragment.getActivity()).notifyChange(null, "LOCATIONS_DATA_CHANGED");
	}

	@Override
	public final void onPlayerResumed() {
	}

	@Override
	public final void onPlayerPaused() {
	}
}
