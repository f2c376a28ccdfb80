/*
 * Dialog button handler whose action is fixed by kind at construction: kind 0 opens the system
 * screen that requests exact-alarm scheduling for this package, and any other kind turns the
 * use_exact_alarms preference off; the pressed button is ignored.
 */
package app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.connection.AppPreferences;

public final class ExactAlarmClickListener implements DialogInterface.OnClickListener {

  public final Activity activity;
  public final int kind;

  public ExactAlarmClickListener(Activity a, int kind2) {
    kind = kind2;
    activity = a;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    switch (kind) {
      case 0:
        // The result reaches the activity's onActivityResult with request code 12345.
        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.getPackageName())), 12345);
        break;
      default:
        AppPreferences.init(activity).setBoolean("use_exact_alarms", false);
        break;
    }
  }
}
