/*
 * Works out how many receiver tuners are free and then starts a stream of a service, or shows why
 * it cannot. doInBackground runs off the UI thread. It resolves the service to stream if none was
 * given, and reads the device's tuner count or a configured override. It then subtracts one tuner
 * for each enabled timer running now on another service, and one more if the device's current
 * broadcast resolves to another service. The results stay in mode, runServiceWeb and errorWeb,
 * which onPostExecute reads on the UI thread to cancel the controller's previous task, report
 * failure, or pass the count to startStream or the transcoding dialog.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.connection.AppPreferences;
import app.dialog.TranscodingDialog;
import app.epg.InterfaceInfo;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class StreamCheckTask extends AsyncTask<String, Void, Boolean>
{
   /**
    * Tuner count handed to startStream and the transcoding dialog; set in doInBackground, it is
    * not clamped after the subtractions and can end at zero or below.
    */
   public int            mode             = 0;
   /**
    * Service to stream, given by the caller or resolved in doInBackground; while it stays null,
    * onPostExecute starts nothing.
    */
   public Service2       runServiceWeb;
   /**
    * Set only when no service could be resolved; makes onPostExecute show the stream_not_possible
    * toast.
    */
   public boolean        errorWeb         = false;
   public final String   serviceRefWeb;

   public final Activity activity;
   public final AppUtils controller;

   public final boolean  streamEnabled;
   public final AppUtils owner;

   public final boolean  timerEnabled;
   public final ProgramEvent timerData;

   /**
    * Because timerEnabled is always set true here, a non-null service makes doInBackground skip
    * the device query; timerData is passed on to startStream unchanged.
    */
   public StreamCheckTask(final AppUtils owner, final Activity activity, final AppUtils controller, final Service2 service, final boolean enableStream, final ProgramEvent timerData)
   {
      this.owner = owner;
      this.controller = controller;
      runServiceWeb = service;
      this.activity = activity;
      streamEnabled = enableStream;
      serviceRefWeb = null;
      timerEnabled = true;
      this.timerData = timerData;
   }

   @Override
   public final Boolean doInBackground(final String... param)
   {
      // With a service already chosen, four tuners are assumed and no device or timer data is
      // read.
      if (timerEnabled && runServiceWeb != null)
      {
         mode = 4;
      }
      else
      {
         // Reached only when no service was given; a null result falls back to two tuners below
         // and leaves runServiceWeb null.
         final InterfaceInfo data = WebifConnection.getInstance().getDeviceAbout();

         if (data != null)
         {
            if (runServiceWeb == null)
            {
               // The reference from checkReachability is first looked up as a service reference;
               // if that fails it is treated as a title, mapped to a reference and looked up
               // again.
               String ref1 = WebifConnection.getInstance().checkReachability();
               runServiceWeb = AppUtils.obtain(owner.getContext(false)).findServiceByRef(null, ref1);

               if (runServiceWeb == null)
               {
                  ref1 = AppUtils.obtain(owner.getContext(false)).findServiceRefByTitle(ref1);
                  runServiceWeb = AppUtils.obtain(owner.getContext(false)).findServiceByRef(null, ref1);
               }

               // Neither lookup found a service, so the error is flagged for onPostExecute and no
               // tuner counting is done.
               if (runServiceWeb == null)
               {
                  errorWeb = true;

                  return false;
               }
            }

            // Starts from the size of the device's address list; a positive number_tuners
            // preference replaces it. Example: two addresses and number_tuners 0 give 2, while
            // number_tuners 3 gives 3 whatever the list holds.
            mode = data.addresses.size();

            final int maxTuner = AppPreferences.init(activity).getIntValue(0, "number_tuners");
            if (maxTuner > 0)
            {
               mode = AppPreferences.init(activity).getIntValue(0, "number_tuners");
            }

            AppUtils.log("Tuner count: " + mode, false, false, false);

            // Zero, from an empty address list and no preference, falls back to two tuners.
            if (mode < 1)
            {
               mode = 2; // we default to 2 tuners
            }

            final Database database = controller.database;

            final List<ProgramEvent> timersRemoteTmp = new ArrayList<>();

            // Current time in the format the timer table stores, so the query compares start and
            // end against it as text.
            final String currentTime = Database.getTimeStampFormatAlt().format(new Date());

            // active timers that are running right now
            final String where = "disabled = 0  AND end > \"" + currentTime + "\" AND start <= \"" + currentTime + "\"";
            final Context context = database.context;
            // Restricts to the active profile: profile 0 matches rows without a pid, any other
            // profile only rows with its own pid.
            final String selection = AppPreferences.init(context).getProfileId() == 0 ? where + " AND pid IS NULL"
                     : where + " AND pid = " + AppPreferences.init(context).getProfileId();

            // Rows come back ordered by start; the cursor is closed in finally even when a column
            // lookup throws.
            final Cursor cursor = database.database.query("timer", null, selection, null, null, null, "start");

            try
            {
               if (cursor.getCount() > 0)
               {
                  cursor.moveToFirst();

                  while (!cursor.isAfterLast())
                  {
                     // Copies each running timer row into an event so the counting loop can
                     // compare its service reference and title.
                     final ProgramEvent event = new ProgramEvent();
                     event.isTimer = true;
                     event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                     event.setPrimaryName(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                     event.setSecondaryName(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
                     event.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
                     event.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));

                     try
                     {
                        event.setStart(Database.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
                     }
                     catch (final ParseException e)
                     {
                        // start stays unset when the date cannot be parsed
                     }

                     event.setDurationMinutes(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
                     event.setFolder(cursor.getString(cursor.getColumnIndexOrThrow("location")));
                     event.info = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
                     // The eit column feeds both the event id (tag) and the timer id (kind).
                     event.tag = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
                     event.kind = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
                     event.subLevel = cursor.getString(cursor.getColumnIndexOrThrow("justplay"));
                     event.mode = cursor.getString(cursor.getColumnIndexOrThrow("alwayszap"));
                     event.level = cursor.getString(cursor.getColumnIndexOrThrow("afterevent"));
                     event.subtype = cursor.getString(cursor.getColumnIndexOrThrow("repeated"));
                     event.status = cursor.getString(cursor.getColumnIndexOrThrow("disabled"));
                     timersRemoteTmp.add(event);

                     cursor.moveToNext();
                  }
               }
               else
               {
                  // placeholder entry when no timer is running
                  final ProgramEvent event = new ProgramEvent();
                  event.isTimer = true;
                  // Its null service reference makes the counting loop skip it, so an empty result
                  // subtracts no tuner.
                  event.setServiceRef(null);
                  event.setServiceName(null);
                  event.setTitle(null);
                  timersRemoteTmp.add(event);
               }
            }
            finally
            {
               cursor.close();
            }

            // Each running timer on a different service with a non-empty title holds a tuner, so
            // the count drops by one. Example: count 2 with one timer on another channel leaves 1;
            // a timer on the service to be streamed subtracts nothing.
            for (final ProgramEvent event3 : timersRemoteTmp)
            {
               if (event3.getServiceRef() != null && !event3.getServiceRef().equals(runServiceWeb.getServiceRef()))
               {
                  if (event3.getTitle() != null && event3.getTitle() != null && event3.getTitle().length() > 0)
                  {
                     mode--;
                  }
               }
            }

            AppUtils.log("Tuner count after timer: " + mode, false, false, false);

            // The device's current broadcast is resolved as a title; if it maps to a reference
            // other than the service to stream, that tuner is busy too. Example: 1 left after the
            // timers becomes 0.
            final String serviceTmp = controller.findServiceRefByTitle(data.broadcast);

            if (serviceTmp != null && !serviceTmp.equals(runServiceWeb.getServiceRef()))
            {
               mode--;
            }

            AppUtils.log("Tuner count after svc: " + mode, false, false, false);

         }
         else
         {
            // Without device information two tuners are assumed and no timers are read.
            mode = 2; // we default to 2 tuners
         }
      }

      // Results travel through the fields; onPostExecute reads mode, runServiceWeb and errorWeb,
      // not this value.
      return null;
   }

   @Override
   public final void onPostExecute(final Boolean result)
   {
      AppUtils.log("onStreamCheckTaskCompleted", false, false, false);

      // The controller's pending task is cancelled and cleared before this result is acted on.
      final AsyncTask runningTask = controller.runningTask;
      if (runningTask != null)
      {
         runningTask.cancel(true);
         controller.runningTask = null;
      }

      if (errorWeb && activity != null)
      {
         try
         {
            Toast.makeText(activity, controller.getLocalizedString(R.string.stream_not_possible), Toast.LENGTH_LONG).show();
         }
         catch (final Exception e)
         {
            // the toast cannot be shown any more
         }
      }

      // Nothing starts when no service was resolved, including when the device could not be
      // queried.
      if (runServiceWeb != null)
      {
         // The streaming_disabled preference takes precedence: only an informational dialog with
         // an OK button is shown.
         if (AppPreferences.init(activity).getBooleanValue("streaming_disabled", false))
         {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, controller.getDialogTheme());
            builder.setTitle(R.string.stream_disabled_title);
            builder.setMessage(R.string.stream_disabled_msg);
            builder.setPositiveButton(R.string.ok, null);

            try
            {
               builder.create().show();
            }
            catch (final Exception e)
            {
               // the dialog cannot be shown any more
            }
         }
         else if (serviceRefWeb != null)
         {
            final boolean alwaysZap = AppPreferences.init(activity).getBooleanValue("check_always_zap", false)
                     || AppPreferences.init(activity).getBooleanValue("check_always_zap_profile", false);

            controller.startStream(activity, mode, runServiceWeb, false, alwaysZap, streamEnabled, serviceRefWeb, timerData);
         }
         else
         {
            final boolean transcoding = AppPreferences.init(activity).getBooleanValue("transcoding_enabled", false);
            // alwaysZap is true when either the general or the profile preference is set.
            final boolean alwaysZap = AppPreferences.init(activity).getBooleanValue("check_always_zap", false)
                     || AppPreferences.init(activity).getBooleanValue("check_always_zap_profile", false);

            // With transcoding on and transcoding_behaviour equal to 1, the user picks options in
            // TranscodingDialog, which receives the tuner count and service; any other value
            // starts the stream directly with the transcoding flag.
            if (transcoding && 1 == AppPreferences.init(activity).getIntValue(0, "transcoding_behaviour"))
            {
               // let the user choose the transcoding options first
               final TranscodingDialog dialog = new TranscodingDialog();
               dialog.activity = activity;
               dialog.mode = mode;
               dialog.listener = runServiceWeb;
               dialog.transcodingEnabled = alwaysZap;
               dialog.streamEnabled = streamEnabled;

               try
               {
                  // Showing can fail while the activity is going away; the exception is logged and
                  // no stream starts.
                  dialog.show(activity.getFragmentManager(), "fragment_transcoding_dialog");
               }
               catch (final Exception e)
               {
                  AppUtils.logError("Exception", e);
               }
            }
            else
            {
               controller.startStream(activity, mode, runServiceWeb, transcoding, alwaysZap, streamEnabled, null, timerData);
            }
         }
      }
   }
}
