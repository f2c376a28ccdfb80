/*
 * DialogFragment that shows an AlertDialog with a title, a message and up to three buttons, and
 * reports button presses and dismissal to a PlayerCallbacks listener. The static show methods
 * resolve string resources where needed, and all of them end in showDialog. showDialog stores the
 * texts in fields and shows the fragment. onCreateDialog later builds the dialog from those fields
 * and adds a button only for each non-null text. Each button gets a DialogButtonListener (0
 * positive, 1 negative, 2 neutral), and every dismissal calls onPlayerStopped.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogShowListener;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class DialogHelper extends DialogFragment
{
	public static final int UNSET = 0;

	public Activity activity;

	public PlayerCallbacks listener;

	public String title;
	public String message;
	public String positiveText;
	public String negativeText;
	public String neutralText;
	public boolean wizardStyle;
	
	public static void showWithTexts(Activity activity, String title, String message, 
			String positiveText, String neutralText, String negativeText, PlayerCallbacks listener)
	{
		showStyled(activity, title, message, positiveText, neutralText, negativeText, false, listener);
	}

	/**
	 * title, message and positiveButton must not be null, because they are unboxed for getString
	 * and a null one throws NullPointerException. A null neutral or negative id only leaves that
	 * button out.
	 */
	public static void showWithOptionalButtons(Activity activity, Integer title, Integer message, Integer positiveButton, Integer neutralButton, Integer negativeButton, PlayerCallbacks listener)
	{
		showStyled(activity, activity.getString(title), activity.getString(message), activity.getString(positiveButton), 
				(neutralButton != null) ? activity.getString(neutralButton) : null,
				(negativeButton != null) ? activity.getString(negativeButton) : null, 
				false, listener);
	}

	public static void showWithResIds(Activity activity, Integer title, Integer message, Integer positiveButton, PlayerCallbacks listener)
	{
		showStyled(activity, activity.getString(title), activity.getString(message), activity.getString(positiveButton), null, null, false, listener);
	}

	/**
	 * Always cancelable, because canCancel is passed as true; only a direct call to showDialog can
	 * make the dialog non-cancelable.
	 */
	public static void showStyled(Activity activity, String title, String message, 
			String positiveText, String neutralText, String negativeText, boolean wizard, PlayerCallbacks listener)
	{
		DialogHelper.showDialog(activity, title, message, positiveText, neutralText, negativeText, wizard, true, listener);
	}
	
	public static void showDialog(Activity activity, String title, String message, 
      String positiveText,
      String neutralText,
      String negativeText, boolean wizard, boolean canCancel, PlayerCallbacks listener)
	{
		DialogHelper dialog = new DialogHelper();
		dialog.activity = activity;
		dialog.listener = listener;
		dialog.title = title;
		dialog.message = message;
		dialog.positiveText = positiveText;
		dialog.neutralText = neutralText;
		dialog.negativeText = negativeText;
		dialog.wizardStyle = wizard;
		
		// Only a false canCancel changes the fragment; otherwise DialogFragment's default,
		// cancelable, stays.
		if (!canCancel)
			dialog.setCancelable(false);
		
		// Any exception from show is swallowed, so the dialog is then simply not shown and no
		// callback fires.
		try
		{
		  dialog.show(activity.getFragmentManager(), "fragment_dialog");
		}
		catch (Exception localException)
		{
			// nothing
		}
	}

	/**
	 * Wizard style with only a positive button and no listener, so pressing the button or
	 * dismissing the dialog only closes it.
	 */
	public static void showWizard(FragmentActivity activity, 
	                              Integer title, Integer message, Integer positiveButton)
	{
	  showStyled(activity, activity.getString(title), activity.getString(message), activity.getString(positiveButton), null, null, true, null);
	}

	public Dialog onCreateDialog(Bundle bundle)
	{
	  Activity a = activity;
	  
	  // A fragment the framework recreates has none of the fields set by showDialog, so the host
	  // is then taken from getActivity(); title, message and button texts would also be null.
	  if (activity == null && getActivity() != null)
	  {
	    a = getActivity();
	  }
	  
    // wizardStyle picks between the two themes. The builder's setCancelable(true) does not decide
    // cancelability, because DialogFragment applies its own cancelable flag to the dialog after it
    // is created.
    AlertDialog.Builder builder = new AlertDialog.Builder(a, 
    wizardStyle ? R.style.Theme_ZenroTec_Leanback_AlertDialog_Wizard : R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(true);

	  // A button is added only when its text is non-null. The ids 0, 1 and 2 select positive,
	  // negative and neutral handling in DialogButtonListener.
	  if (positiveText != null) 
	  	builder.setPositiveButton(positiveText, new DialogButtonListener(this, 0));
	  
	  if (negativeText != null) 
	  	builder.setNegativeButton(negativeText, new DialogButtonListener(this, 1));
	  
	  if (neutralText != null) 
	  	builder.setNeutralButton(neutralText, new DialogButtonListener(this, 2));

	  AlertDialog dialog = builder.create();
	  
	  dialog.setOnShowListener(new DialogShowListener(this, dialog, 1));
	  
	  return dialog;
	}

	public void onDismiss(DialogInterface dialogInterface)
	{
		super.onDismiss(dialogInterface);
		
		// Runs on every dismissal, including when a button press closes the dialog. A press
		// therefore reaches the listener twice: first its button callback, then onPlayerStopped.
		if (listener != null)
			listener.onPlayerStopped();
	}

	public void onStart()
	{
		// An exception from the framework's onStart is swallowed, so it does not reach the caller.
		try
		{
			super.onStart();
		}
		catch (Exception ex)
		{
		  // nothing
		}
	}
}
