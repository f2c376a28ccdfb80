/*
 * Runs one of several jobs, chosen by the mode each constructor sets, with a background step
 * followed by a UI-thread step. doInBackground sends modes 0, 2, 3 and 4 to runTask and the rest
 * to loadData, and onPostExecute sends the same modes to finishTask and the rest to
 * showLoadedData. The untyped fields x, y, z and finalContext carry each mode's inputs, and the
 * background step writes its result into y or z for the UI step to read. Modes 0, 2 and 4 mark
 * setup complete, refresh picons and other data, then close a progress dialog. Mode 1 fills a
 * bouquet adapter with services, mode 3 shows log file text, and mode 5 downloads a picon bitmap
 * for the current channel.
 */
package app.connection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import app.AppUtils;
import app.dialog.PiconProgressDialog;
import app.epg.Bouquet;
import app.epg.rows.BouquetListAdapter;
import app.player.PlayerActivity;
import app.setup.LogViewStepFragment;
import app.setup.PiconsStep;
import settings.MainSettingsFragment;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public final class BackgroundTask extends AsyncTask {
  public int mode;
  /**
   * Mode-specific input: the settings fragment in mode 2, the PiconsStep in mode 4, the bouquet
   * adapter in mode 1, the log view in mode 3 and the picon URL in mode 5; mode 0 does not read
   * it.
   */
  public final Object x;
  /**
   * Holds the calling activity in modes 0, 2 and 4 and the service name in mode 5. It also
   * receives the background result in mode 1 (the services list) and mode 3 (the log text) for the
   * post-execute step.
   */
  public Object y;

  /**
   * Holds the progress dialog in modes 0, 2 and 4 and the bouquet in mode 1. In mode 5 it receives
   * the downloaded bitmap and stays null if the download fails.
   */
  public Object z;

  /**
   * Context used by the steps: the wizard activity in mode 0, the context for the service lookup
   * in mode 1, and the activity whose program info is redrawn in mode 5.
   */
  public final Object finalContext;

  // Modes 0, 2 and 4
  public BackgroundTask(Object x, Activity activity, Object finalContext, PiconProgressDialog pd, int mode) {
    this.mode = mode;
    this.x = x;
    this.finalContext = finalContext;
    this.y = activity;
    this.z = pd;
  }

  // Mode 1
  public BackgroundTask(final BouquetListAdapter mTabsAdapter, final Context context, final Bouquet bouquet) {
    this.mode = 1;
    this.finalContext = context;
    this.x = mTabsAdapter;
    this.z = bouquet;
  }

  // Mode 1; the last argument is ignored
  public BackgroundTask(BouquetListAdapter mTabsAdapter, Context context, Bouquet bouquet, int unused) {
    this(mTabsAdapter, context, bouquet);
  }

  // Mode 3
  public BackgroundTask(LogViewStepFragment fragment, LogViewStepFragment finalContext, View logView) {
    this.mode = 3;
    this.z = fragment;
    this.finalContext = finalContext;
    this.x = logView;
  }

  // Mode 5
  public BackgroundTask(PlayerActivity activity, String piconUrl, String serviceName) {
    this.mode = 5;
    this.finalContext = activity;
    this.x = piconUrl;
    this.y = serviceName;
  }

  @Override
  public final void onPreExecute() {
    // Modes 1 and 5 skip the superclass hook, and every other mode calls it.
    switch (this.mode) {
      case 1:
      case 5:
        break;
      default:
        super.onPreExecute();
        break;
    }
  }

  @Override
  public final Object doInBackground(Object[] params) {
    // Results are kept in the fields rather than returned, so onPostExecute ignores its argument.
    switch (this.mode) {
      case 0:
        runTask();
        break;
      case 1:
        loadData();
        break;
      case 2:
      case 3:
      case 4:
        runTask();
        break;
      default:
        loadData();
    }

    return null;
  }

  @Override
  public final void onPostExecute(Object params) {
    // Uses the same split as doInBackground, so each mode's UI step reads what its own background
    // step stored.
    switch (this.mode) {
      case 0: finishTask();
        break;
      case 1:
        showLoadedData();
        break;
      case 2:
      case 3:
      case 4:
        finishTask();
        break;
      default:
        showLoadedData();
    }
  }

  public final void runTask() {
    switch (this.mode) {
      case 0:
        // The setup flag is set through AppPreferences and, when the static no-backup store
        // exists, also written there. commit blocks until the data is saved, which is acceptable
        // here because this runs off the UI thread.
        AppPreferences.forActivity((Activity) this.y).setBoolean("setup_complete", true);
        {
          AppPreferences.forActivity((Activity) this.y);
          if (AppPreferences.noBackupPrefs != null) {
            AppPreferences.forActivity((Activity) this.y);
            SharedPreferences.Editor editor = AppPreferences.noBackupPrefs.edit();
            editor.putBoolean("setup_complete", true);
            editor.commit();
          }

          GuidedStepWizardActivity wizard = (GuidedStepWizardActivity) this.finalContext;
          AppPreferences.forActivity(wizard).active = false;
          AppUtils.getInstance(wizard).startUpdate(0, false, null);
          // Existing picons are deleted only when only_missingpicons is false; its default of true
          // keeps them.
          if(!AppPreferences.forActivity((Activity)this.y).getBoolean2("only_missingpicons", true)) {
               AppUtils.getInstance((Activity)this.y).deletePicons();
          }

          // prepareUpdate runs first, then picons, EPG and services are refreshed in that order.
          // Mode 2 refreshes only picons, and mode 4 refreshes picons and services.
          AppUtils.getInstance((Activity)this.y).prepareUpdate();
          AppUtils.getInstance((Activity)this.y).updatePicons(false);
          AppUtils.getInstance((Activity)this.y).updateEpg(false, false);
          AppUtils.getInstance((Activity)this.y).updateServices(false);
        }
        break;
      case 2:
        AppPreferences.forActivity((Activity) this.y).setBoolean("setup_complete", true);
        {
          AppPreferences.forActivity((Activity) this.y);
          if (AppPreferences.noBackupPrefs != null) {
            AppPreferences.forActivity((Activity) this.y);
            SharedPreferences.Editor editor = AppPreferences.noBackupPrefs.edit();
            editor.putBoolean("setup_complete", true);
            editor.commit();
          }
        }
        if (!AppPreferences.forActivity((Activity) this.y).getBoolean2("only_missingpicons", true)) {
          AppUtils.getInstance((Activity) this.y).deletePicons();
        }

        AppUtils.getInstance((Activity) this.y).prepareUpdate();
        AppUtils.getInstance((Activity) this.y).updatePicons(true);
        break;
      case 3:
        StringBuilder logContent = new StringBuilder();
        String logPath = AppUtils.getLogFilePath();
        File log = new File(logPath);
        if (log.exists()) {
          try {
            BufferedReader br = new BufferedReader(new FileReader(log));
            // The output starts with the file path, then one line per log line.
            logContent.append("Filename: "+ logPath+ "\n");
            for(String line = br.readLine(); line != null; line = br.readLine()) {
              // Drops everything up to and including the first "] - ", so "[main] - started"
              // becomes "started"; lines without that marker are kept whole.
              if(line.contains("] - ")) {
                line = line.substring(line.indexOf("] - ") + 4);
              }

              logContent.append(line);
              logContent.append("\n");
            }

            // A read error ends the loop and is swallowed, and the text appended so far is still
            // shown.
            br.close();
          } catch (Exception e) {
          }

          this.y = logContent.toString();
          // This break inside the if skips the listener fallback below whenever the log file
          // exists.
          break;
        }

        // Without a log file, the listeners collection's text form is shown one entry per line, so
        // "[a, b]" becomes "a" and "b" on separate lines. Every bracket is removed, including any
        // inside entries.
        this.y = AppUtils.listeners.toString().replace(", ", "\n").replace("[","").replace("]","");
        break;
      default:
        AppPreferences.forActivity((Activity) this.y).setBoolean("setup_complete", true);
        {
          AppPreferences.forActivity((Activity) this.y);
          if (AppPreferences.noBackupPrefs != null) {
            AppPreferences.forActivity((Activity) this.y);
            SharedPreferences.Editor editor = AppPreferences.noBackupPrefs.edit();
            editor.putBoolean("setup_complete", true);
            editor.commit();
          }
        }
        if (!AppPreferences.forActivity((Activity) this.y).getBoolean2("only_missingpicons", true)) {
          AppUtils.getInstance((Activity) this.y).deletePicons();
        }

        AppUtils.getInstance((Activity) this.y).prepareUpdate();
        AppUtils.getInstance((Activity) this.y).updatePicons(false);
        AppUtils.getInstance((Activity) this.y).updateServices(false);
        break;
    }

  }

  public final void loadData() {
    switch (this.mode) {
      case 1:
        // The services are left in y for showLoadedData; z holds the bouquet.
        this.y = AppUtils.getInstance((Context) this.finalContext).getServicesOfBouquet((Bouquet)this.z);
        break;
      default:
        URL url;
        try {
          // Mode 5 treats x as the picon URL and stores the decoded bitmap in z. The stream is
          // closed even if decoding throws, and any failure is only logged, leaving z null.
          url = new URL((String) this.x);
          InputStream in= url.openStream();
          try {
            this.z = BitmapFactory.decodeStream(in);
          } finally {
            in.close();
          }
        } catch (Exception e) {
          AppUtils.logException("Exception in DownloadM3UPiconTask", e);
        }
    }

  }

  public final void showLoadedData() {
    switch (this.mode) {
      case 1:
        final BouquetListAdapter mTabsAdapter = (BouquetListAdapter)this.x;
        List entries = (List)this.y;
        // The adapter is cleared first, so a null result leaves it empty rather than showing the
        // previous bouquet.
        mTabsAdapter.clear();
        if (entries != null) {
          mTabsAdapter.addAll(entries);
        }

        mTabsAdapter.notifyDataSetChanged();
        break;
      default:
        final Bitmap poster = (Bitmap)this.z;
        final String serviceName = (String)this.y;

        // The bitmap is applied only if the current channel still has the service name the
        // download was started for, so a picon that arrives after a channel switch is dropped.
        if (poster != null && de.zenrotec.dreamepg.TVVideoActivity.currentChannel != null
            && de.zenrotec.dreamepg.TVVideoActivity.currentChannel.getServiceName().equals(serviceName)) {
          de.zenrotec.dreamepg.TVVideoActivity.currentChannel.poster = poster;
          ((TVVideoActivity)this.finalContext).showProgramInfo(de.zenrotec.dreamepg.TVVideoActivity.currentChannel);
        }
    }

  }

  public final void finishTask() {
    switch (this.mode)
    {
      case 0:
        // Errors from dismissing the dialog are ignored, so the main activity is still launched.
        try {
          ((DialogInterface)this.z).dismiss();
        } catch (Exception e) {
        }

        AppUtils.launchActivity((GuidedStepWizardActivity)this.finalContext, MainActivityTV.class);
        break;
      case 2:
        // Resets the recommendations flag and broadcasts SETUP_COMPLETE before closing the dialog.
        AppPreferences.forActivity(((MainSettingsFragment)this.x).getActivity()).setBoolean("recommendations_setup_new3", false);

        AppUtils.getInstance(((MainSettingsFragment)this.x).getActivity()).sendEvent(null, "SETUP_COMPLETE");
        try {
          ((DialogInterface)this.z).dismiss();
        } catch (Exception e) {
        }
        break;
      case 3:
        // Shows the text built by runTask in the log view's entries field.
        String logEntries = (String)this.y;
        View mainLogView = (View)this.x;
        ((TextView) mainLogView.findViewById(R.id.textViewLogEntries)).setText(logEntries);
        break;
      default:
        try {
          ((DialogInterface)this.z).dismiss();
        } catch (Exception e) {
        }

        // When the step was started from setup, clears the initialized flag and the last refresh
        // time and sends RESTART_ACTIVITY before finishing the step's activity. Each block has its
        // own try, so a failure in one still lets the next run.
        try {
          if (((PiconsStep) this.x).startedFromSetup) {
            AppUtils.initialized = false;
            MainFragmentTV.lastRefreshTime = null;
            AppUtils.getInstance(((PiconsStep) this.x).getActivity()).sendEvent(null, "RESTART_ACTIVITY");
          }

          ((PiconsStep) this.x).getActivity().finish();
        } catch (Exception e) {
        }

        try {
          // MainActivityTV is then started from the fragment.
          Intent intent = new Intent(((PiconsStep)this.x).getActivity(), MainActivityTV.class);
          ((PiconsStep) this.x).startActivity(intent);
        } catch (Exception e) {
        }
        break;
    }

  }
}
