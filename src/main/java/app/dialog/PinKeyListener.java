/*
 * Key handler shared by two dialogs. In mode 0 it saves the recording-path selection when back is
 * pressed. In any other mode it drives the four-key PIN entry of PasswordDialog: it records raw
 * key codes on key release and updates four dot indicators. Once four keys are in, it advances
 * from first entry to repetition, stores the confirmed PIN in preferences, or checks the entry
 * against the stored keys. All state lives on the PasswordDialog: its mode, the two key lists and
 * the wrong-attempt counter, which this listener both reads and changes.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.SwitchPreference;

import app.AppUtils;
import app.connection.AppPreferences;
import app.format.Database;
import app.player.DialogHelper;
import app.player.PlayerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class PinKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;
    public final BaseDialogFragment owner;

    public PinKeyListener(BaseDialogFragment baseDialogFragment, int i) {
        this.mode = i;
        this.owner = baseDialogFragment;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        int i = this.mode;
        BaseDialogFragment baseDialogFragment = this.owner;
        boolean z = false;
        switch (i) {
            case 0:
                // Returns false even after saving, so the back key still gets the dialog's default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((RecordingPathManagerDialog) baseDialogFragment).saveSelection();
                    return false;
                }
                return false;
            default:
                // z2 is the return value, and true consumes the key. It stays true for a PIN key
                // taken on release, and for back when notCancelable is set, which stops back from
                // closing the dialog. Every other event is passed on.
                boolean z2 = true;
                // Only the release of a key that is neither back nor a select key counts as a PIN
                // key. Presses, back and select are filtered here, so each key is recorded once
                // per release.
                if (event.getAction() != KeyEvent.ACTION_UP || keyCode == KeyEvent.KEYCODE_BACK || PlayerActivity.isSelectKey(keyCode)) {
                    if (!((PasswordDialog) baseDialogFragment).notCancelable || keyCode != KeyEvent.KEYCODE_BACK) {
                        z2 = false;
                    }
                } else {
                    event.toString();
                    PasswordDialog passwordDialog = (PasswordDialog) baseDialogFragment;
                    ArrayList arrayList = passwordDialog.enteredPins;
                    int i2 = passwordDialog.mode;
                    ArrayList arrayList2 = passwordDialog.storedPins;
                    // mode 0: new PIN, 1: repeat of the new PIN, 2: check against the saved PIN
                    List list = i2 == 1 ? arrayList2 : arrayList;
                    // The raw key code is stored, not a digit value, so the PIN is compared and
                    // saved as key codes.
                    list.add(Integer.valueOf(keyCode));
                    // Indicator n is visible once at least n keys are in. For example, after two
                    // keys PIN1 and PIN2 show while PIN3 and PIN4 are hidden.
                    passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN1).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                    passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN2).setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
                    passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN3).setVisibility(list.size() > 2 ? View.VISIBLE : View.GONE);
                    passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN4).setVisibility(list.size() > 3 ? View.VISIBLE : View.GONE);
                    int i3 = passwordDialog.mode;
                    // First entry complete: the four keys stay in enteredPins, the prompt switches
                    // to the repeat text, and the dots are hidden so the repetition starts at zero
                    // in storedPins.
                    if (i3 == 0 && list.size() == 4) {
                        ((TextView) passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.textViewPasswordDesc)).setText(de.zenrotec.dreamepg.tvh.tv.player.R.string.password_description_repeat);
                        passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN1).setVisibility(View.GONE);
                        passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN2).setVisibility(View.GONE);
                        passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN3).setVisibility(View.GONE);
                        passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN4).setVisibility(View.GONE);
                        passwordDialog.mode = 1;
                    } else if (i3 == 1 && list.size() == 4) {
                        // Compares both entries position by position, and differs becomes 1 at the
                        // first mismatch. For example, 7,8,9,10 against 7,8,9,11 stops at index 3
                        // with differs = 1.
                        int i4 = 0;
                        int differs;
                        while (true) {
                            if (i4 < 4) {
                                if (((Integer) arrayList.get(i4)).intValue() != ((Integer) arrayList2.get(i4)).intValue()) {
                                    differs = 1;
                                    break;
                                } else {
                                    i4++;
                                }
                            } else {
                                differs = 0;
                                break;
                            }
                        }
                        if (differs != 0) {
                            // On mismatch nothing is saved and the PIN dialog is dismissed after
                            // the message is shown.
                            DialogHelper.showWithResIds(passwordDialog.getHostActivity(), de.zenrotec.dreamepg.tvh.tv.player.R.string.password_protection_title, de.zenrotec.dreamepg.tvh.tv.player.R.string.passwords_differ, de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, null);
                            passwordDialog.dialog.dismiss();
                        } else {
                            // The confirmed PIN is stored as four separate preferences, each
                            // holding the decimal text of one key code.
                            AppPreferences.getInstance().setString("pin1", String.valueOf(arrayList.get(0)));
                            AppPreferences.getInstance().setString("pin2", String.valueOf(arrayList.get(1)));
                            AppPreferences.getInstance().setString("pin3", String.valueOf(arrayList.get(2)));
                            AppPreferences.getInstance().setString("pin4", String.valueOf(arrayList.get(3)));
                            DialogHelper.showWithResIds(passwordDialog.getHostActivity(), de.zenrotec.dreamepg.tvh.tv.player.R.string.password_protection_title, de.zenrotec.dreamepg.tvh.tv.player.R.string.passwords_ok, de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, null);
                            // When pinRequired is set, protection is switched on both in the
                            // preference and in the settings switch found through pinCallback.
                            if (passwordDialog.pinRequired) {
                                AppPreferences.getInstance().setBoolean("check_password_protection", true);
                                ((SwitchPreference) passwordDialog.pinCallback.findPreference("check_password_protection")).setChecked(true);
                            }
                            passwordDialog.dialog.dismiss();
                        }
                    } else if (passwordDialog.mode == 2 && list.size() == 4) {
                        // Checks the new entry against storedPins. z turns true at the first
                        // differing key and serves as the mismatch flag, while z2 remains the
                        // return value.
                        int i5 = 0;
                        while (true) {
                            if (i5 < 4) {
                                // In this mode storedPins must already hold four keys, otherwise
                                // get throws IndexOutOfBoundsException.
                                if (((Integer) arrayList.get(i5)).intValue() != ((Integer) arrayList2.get(i5)).intValue()) {
                                    z = true;
                                    break;
                                } else {
                                    i5++;
                                }
                            } else {
                                break;
                            }
                        }
                        if (z) {
                            // attempts counts earlier wrong entries in this dialog, so the third
                            // wrong entry locks: at 0 and 1 the counter only increments, and at 2
                            // the lock is set.
                            if (passwordDialog.attempts >= 2) {
                                // too many wrong attempts: lock the PIN entry for one minute
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.MINUTE, 1);
                                // The lock end is saved as text formatted by Database under
                                // locked_until.
                                AppPreferences.init(passwordDialog.getHostActivity()).setString("locked_until", Database.getInstance().formatDate(calendar.getTime()));
                                DialogHelper.showWithResIds(passwordDialog.getHostActivity(), de.zenrotec.dreamepg.tvh.tv.player.R.string.password_protection_title, de.zenrotec.dreamepg.tvh.tv.player.R.string.password_wrong_locked, de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, new ConfirmListener(passwordDialog, 0));
                            } else {
                                DialogHelper.showWithResIds(passwordDialog.getHostActivity(), de.zenrotec.dreamepg.tvh.tv.player.R.string.password_protection_title, de.zenrotec.dreamepg.tvh.tv.player.R.string.password_wrong, de.zenrotec.dreamepg.tvh.tv.player.R.string.ok, null);
                                passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN1).setVisibility(View.GONE);
                                passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN2).setVisibility(View.GONE);
                                passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN3).setVisibility(View.GONE);
                                passwordDialog.passwordView.findViewById(de.zenrotec.dreamepg.tvh.tv.player.R.id.imagePIN4).setVisibility(View.GONE);
                                // Clearing the entered keys and hiding the dots lets the next four
                                // releases form a fresh attempt.
                                arrayList.clear();
                                passwordDialog.attempts++;
                            }
                        } else {
                            // A match sends PIN_SUCCESS with the dialog's pinPosition, then
                            // dismisses the PIN dialog.
                            AppUtils.getInstance(passwordDialog.getHostActivity()).sendEvent(passwordDialog.pinPosition, "PIN_SUCCESS");
                            passwordDialog.dialog.dismiss();
                        }
                    }
                }
                return z2;
        }
    }
}
