/*
 * PIN dialog built in one of two modes. Mode 0 shows a description text. setEnterMode switches to
 * mode 2, which shows an enter prompt and loads stored PIN entries pin1 to pin4 from preferences
 * into storedPins. Key input goes to a PinKeyListener that holds this dialog and so can reach
 * enteredPins, pinPosition, attempts and pinCallback. disableCancel and setEnterMode must be
 * called before creation, because onCreateDialog reads their flags only once.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.connection.AppPreferences;
import app.connection.DialogClickHandler;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import settings.PasswordProtectionFragment;

import java.util.ArrayList;

public final class PasswordDialog extends BaseDialogFragment {

    public PasswordProtectionFragment pinCallback;
    public AlertDialog dialog;
    public boolean pinRequired;
    public View passwordView;
    public final ArrayList enteredPins = new ArrayList<>();
    public final ArrayList storedPins = new ArrayList<>();
    public int pinPosition;
    public int mode = 0;
    /**
     * Read only in onCreateDialog, so changing it after the dialog exists has no effect.
     */
    public boolean notCancelable = false;
    public int attempts = 0;

    public void disableCancel() {
        notCancelable = true;
    }

    public void setPinPosition(int pinPosition) {
        this.pinPosition = pinPosition;
    }

    public void setEnterMode() {
        mode = 2;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        passwordView = inflater.inflate(R.layout.fragment_dialog_password, null);
        // Uses a fixed player alert-dialog style rather than AppUtils' getDialogTheme().
        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)
                .setTitle(R.string.password_protection_title)
                .setView(passwordView)
                .setCancelable(!notCancelable);
        // With cancel disabled there is no negative button, and setCancelable(false) above also
        // blocks dismissal by the back key.
        if (!notCancelable)
            builder.setNegativeButton(R.string.cancel, new DialogClickHandler(this, 17));

        dialog = builder.create();

        // Any mode other than 0 and 2 leaves the layout's text unchanged and loads no stored PINs.
        if (mode == 0) {
            TextView view = passwordView.findViewById(R.id.textViewPasswordDesc);
            view.setText(R.string.password_description);
        } else if (mode == 2) {
            TextView view = passwordView.findViewById(R.id.textViewPasswordDesc);
            view.setText(R.string.password_enter);

            // Load the stored PIN digits to compare the entered ones against
            storedPins.add(Integer.valueOf(AppPreferences.getInstance().getStringWithDefault("pin1", "")));
            // Entries are appended in order pin1 to pin4, so index 0 holds the first one.
            storedPins.add(Integer.valueOf(AppPreferences.getInstance().getStringWithDefault("pin2", "")));
            storedPins.add(Integer.valueOf(AppPreferences.getInstance().getStringWithDefault("pin3", "")));
            storedPins.add(Integer.valueOf(AppPreferences.getInstance().getStringWithDefault("pin4", "")));
        }

        // The key listener is installed in every mode.
        dialog.setOnKeyListener(new PinKeyListener(this, 1));

        return dialog;
    }
}
