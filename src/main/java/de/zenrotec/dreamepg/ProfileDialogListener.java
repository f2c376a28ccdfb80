/*
 * Forwards the value of which from a clicked dialog entry, unchanged, to its owner's
 * openProfileEditor method.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

public final class ProfileDialogListener implements DialogInterface.OnClickListener {
   public final ProfileEditClickListener2 owner;

   public ProfileDialogListener(ProfileEditClickListener2 owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.owner.openProfileEditor(which);
   }
}
