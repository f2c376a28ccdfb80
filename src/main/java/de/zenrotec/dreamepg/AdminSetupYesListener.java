/*
 * Handles the Yes button of the setup warning dialog built by ClickHandler, opening the guided
 * setup wizard through the admin settings fragment that ClickHandler holds.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.connection.BasePropertyListener;

public final class AdminSetupYesListener implements DialogInterface.OnClickListener {
   public final ClickHandler owner;

   public AdminSetupYesListener(ClickHandler owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      ClickHandler handler = this.owner;
      Activity activity = this.owner.fragment.getActivity();
      ((SettingsActivity)this.owner.fragment.getActivity()).getClass();
      Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
      // This is the same extra that ClickHandler uses on its direct path, so the wizard opens the
      // same way whether or not the warning was shown.
      intent.putExtra("Settings", true);
      handler.fragment.startActivity(intent);
   }
}
