/*
 * Shows error details when a dialog button is clicked. It opens a second alert dialog with the
 * stored message under the connection-failed title plus " Details:". Its neutral and negative
 * buttons both use a HelpClickListener built from this object, with codes 0 and 1 to tell them
 * apart.
 */
package app.connection;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ConnectionErrorDialog implements DialogInterface.OnClickListener {
   public final ProfileChangeListener host;
   public final boolean includeDetails;
   public final String message;

   public ConnectionErrorDialog(ProfileChangeListener fragment, String message, boolean logs) {
      host = fragment;
      this.message = message;
      includeDetails = logs;
   }

   /**
    * The close button gets a null listener, so pressing it only dismisses the dialog.
    */
   public final void onClick(DialogInterface dialog, int which) {
      Context context = host.context;
      AppUtils.getInstance(context).getClass();
      var builder = new AlertDialog.Builder(context, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
      builder.setTitle(host.context.getString(R.string.connection_failed_msg) + " Details:");
      builder.setMessage(message);
      builder.setPositiveButton(R.string.close, null);
      builder.setNeutralButton(R.string.help, new HelpClickListener(this, 0));
      builder.setNegativeButton(R.string.send_to_support, new HelpClickListener(this, 1));

      Dialog dialog1 = builder.create();
      // If show throws, the exception is caught and the click ends with no dialog shown.
      try {
         dialog1.show();
      } catch (Exception ignored) {
      }
   }
}
