/*
 * Handles a click in a profile list dialog on the main TV fragment. Action 0 opens the guided-step
 * wizard to edit the clicked profile; any other action asks for confirmation before deleting it.
 * The confirmation dialog hands the id, name and active flag to a ProfileDeleteCallback.
 */
package app.connection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;

import app.player.DialogHelper;

public final class ProfileDeleteClickListener implements DialogInterface.OnClickListener {
	public final int action;
	public final MainFragmentTV fragment;

	public ProfileDeleteClickListener(MainFragmentTV mainFragmentTV, int action) {
		this.action = action;
		this.fragment = mainFragmentTV;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		int action = this.action;
		MainFragmentTV mainFragmentTV = this.fragment;
		switch (action) {
			case 0:
				// Sets the guidedstep_workaround preference before launching the wizard, which
				// gets the profilemode and edit flags plus the id of the profile at the clicked
				// index.
				AppPreferences.init(mainFragmentTV.getActivity()).setBoolean("guidedstep_workaround", true);
				Intent intent = new Intent(mainFragmentTV.getActivity(), GuidedStepWizardActivity.class);
				intent.putExtra("profilemode", true);
				intent.putExtra("edit", true);
				intent.putExtra("profileid", AppPreferences.init(mainFragmentTV.getActivity()).getProfileIdAt(which));
				mainFragmentTV.startActivity(intent);
				return;
			default:
				// The delete list is offset by one against the stored order: which 0 resolves to
				// the profile at index 1, which 1 to index 2, and so on.
				int profileId = AppPreferences.init(mainFragmentTV.getActivity()).getProfileIdAt(which + 1);
				String profileName = AppPreferences.init(mainFragmentTV.getActivity()).getProfileNameById(profileId);
				boolean wasCurrent = AppPreferences.init(mainFragmentTV.getActivity()).activeProfileId == profileId;
				Activity activity = mainFragmentTV.getActivity();
				String title = mainFragmentTV.getResources().getString(R.string.delete_profile);
				String question = mainFragmentTV.getString(R.string.delete_profile_question);
				// The profile name fills the {0} placeholder of the question text through
				// MessageFormat.
				String message = MessageFormat.format(question, profileName);
				String yes = mainFragmentTV.getResources().getString(R.string.yes);
				String no = mainFragmentTV.getResources().getString(R.string.no);
				// The dialog has Yes and No buttons with no middle button, and the callback
				// carries the profile data captured above.
				DialogHelper.showWithTexts(activity, title, message, yes, null, no,
						new ProfileDeleteCallback(this, profileId, profileName, wasCurrent));
				return;
		}
	}
}
