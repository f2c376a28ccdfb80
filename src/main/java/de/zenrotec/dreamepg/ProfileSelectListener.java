package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.action.TaskManager;
import app.connection.AppPreferences;
import app.connection.BasePropertyListener;

public final class ProfileSelectListener implements DialogInterface.OnClickListener {
   public final ProfileEditClickListener owner;

   public ProfileSelectListener(ProfileEditClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      ProfileEditClickListener listener = this.owner;
      // Queued tasks are cancelled before editing starts, as on the new-profile path in
      // ProfileAddClickListener.
      TaskManager.getInstance(this.owner.fragment.getActivity()).cancelAll();
      Activity activity = this.owner.fragment.getActivity();
      ((SettingsActivity)this.owner.fragment.getActivity()).getClass();
      Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
      intent.putExtra("Settings", true);
      intent.putExtra("new", false);
      intent.putExtra("profilemode", true);
      // The value of which is a list position, so it is mapped to a profile id; tapping the first
      // item passes getProfileIdAt(0).
      intent.putExtra("profileid", AppPreferences.from(this.owner.fragment.getActivity()).getProfileIdAt(which));
      listener.fragment.startActivity(intent);
   }
}
