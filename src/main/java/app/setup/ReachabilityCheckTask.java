/*
 * Runs a reachability check off the UI thread, then moves the setup flow on. In mode 0, used with
 * StreamingSettingsStep, it connects over HTTP to the stored streaming host and port with
 * five-second timeouts. Success adds a ChannelTagsStep, and failure shows an error dialog with the
 * URL that was tried. In mode 1, used with PiconsStep, it skips any network check and reports
 * reachable, then shows a progress dialog and starts a BackgroundTask with code 4. doInBackground
 * fills reachable, finished and result, and onPostExecute reads them on the UI thread.
 */
package app.setup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.WebifConnection;
import app.connection.AppPreferences;
import app.connection.BackgroundTask;
import app.dialog.PiconProgressDialog;
import app.player.DialogHelper;

import java.net.HttpURLConnection;
import java.net.URL;

public final class ReachabilityCheckTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Progress dialog closed when the result is delivered; it may be null.
     */
    public final DialogInterface dialog;
    /**
     * Holds the activity in mode 1 and the tried URL string in mode 0.
     */
    public Object result;
    public final BaseGuidedStepFragment sourceFragment;
    public final BaseGuidedStepFragment targetFragment;
    /**
     * 0 for streaming settings, 1 for picons, fixed by which constructor is used.
     */
    public final int mode;
    public boolean reachable = false;
    public boolean finished = false;

    public ReachabilityCheckTask(PiconsStep sourceFragment, FragmentActivity fragmentActivity, PiconsStep targetFragment, ProgressDialog dialog) {
        this.mode = 1;
        this.sourceFragment = sourceFragment;
        this.targetFragment = targetFragment;
        this.dialog = dialog;
        this.result = fragmentActivity;
    }

    public ReachabilityCheckTask(StreamingSettingsStep sourceFragment, StreamingSettingsStep targetFragment, ProgressDialog dialog) {
        this.mode = 0;
        this.sourceFragment = sourceFragment;
        this.targetFragment = targetFragment;
        this.dialog = dialog;
    }

    private void checkReachable() {
        switch (this.mode) {
            case 0:
                StreamingSettingsStep streamingSettingsStep = (StreamingSettingsStep) this.sourceFragment;
                // The streaming host falls back to the internal host, and the port falls back to
                // the step's own default.
                String host = AppPreferences.init(streamingSettingsStep.getActivity()).getStringWithDefault("edittext_host_streaming", AppPreferences.init(streamingSettingsStep.getActivity()).getStringWithDefault("edittext_host_internal", ""));
                String port = AppPreferences.init(streamingSettingsStep.getActivity()).getStringWithDefault("edittext_port_streaming_service", streamingSettingsStep.getDefaultPort());
                boolean https = AppPreferences.init(streamingSettingsStep.getContext()).getBoolean2("check_https_stream", false);
                this.result = "http://" + host + ":" + port;
                this.result = https ? "https://" + host + ":" + port : "http://" + host + ":" + port;
                boolean ok = false;
                WebifConnection.getInstance().getClass();
                try {
                    // The request itself uses the URL from WebifConnection.buildBaseUrl, not the
                    // string kept in result.
                    String baseUrl = WebifConnection.buildBaseUrl(host, port, https);
                    URL url = new URL(baseUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        // Any successful connect counts as reachable, since no response status is
                        // read; a timeout or refusal throws and leaves ok false.
                        conn.connect();
                    } finally {
                        // Disconnecting in finally releases the connection even when connect
                        // throws.
                        conn.disconnect();
                    }
                    AppUtils.log("isReachableFast TRUE " + host, false, false, false);
                    ok = true;
                } catch (Exception e) {
                    AppUtils.log("ERROR: isReachableFast " + e.getMessage(), false, false, false);
                    AppUtils.log("isReachableFast FALSE " + host + ":" + port, false, false, false);
                }
                this.reachable = ok;
                this.finished = true;
                return;
            default:
                // Mode 1 has no check and always reports reachable.
                this.finished = true;
                this.reachable = true;
                return;
        }
    }

    /**
     * Runs on the UI thread from onPostExecute; both branches close the progress dialog first and
     * ignore errors while closing it.
     */
    private void deliverResult() {
        int i = this.mode;
        BaseGuidedStepFragment fragment = this.targetFragment;
        DialogInterface progress = this.dialog;
        switch (i) {
            case 0:
                if (progress != null) {
                    try {
                        progress.dismiss();
                    } catch (Exception e) {
                    }
                }
                StreamingSettingsStep streamingSettingsStep = (StreamingSettingsStep) fragment;
                boolean reachable = this.reachable;
                boolean finished = this.finished;
                String targetUrl = (String) this.result;
                if (reachable && finished) {
                    ChannelTagsStep step = new ChannelTagsStep();
                    // The flags cross over: startedFromSetup feeds isRestartPending, and
                    // isLastStep feeds startedFromSetup.
                    step.isRestartPending = streamingSettingsStep.startedFromSetup;
                    step.startedFromSetup = streamingSettingsStep.isLastStep;
                    FragmentManager fm = streamingSettingsStep.getFragmentManager();
                    // Adds the next step on top of the current one in the guided step host
                    // container.
                    GuidedStepSupportFragment.add(fm, step, R.id.lb_guidedstep_host);
                    return;
                }
                // Both failure branches show the same dialog with the URL that was tried appended.
                if (!reachable) {
                    DialogHelper.showStyled(streamingSettingsStep.getActivity(), streamingSettingsStep.getLocalizedString(R.string.connection_error), streamingSettingsStep.getLocalizedString(R.string.streaming_connection_failed_tv) + "\n" + targetUrl, streamingSettingsStep.getLocalizedString(R.string.ok), null, null, true, null);
                    return;
                } else {
                    DialogHelper.showStyled(streamingSettingsStep.getActivity(), streamingSettingsStep.getLocalizedString(R.string.connection_error), streamingSettingsStep.getLocalizedString(R.string.streaming_connection_failed_tv) + "\n" + targetUrl, streamingSettingsStep.getLocalizedString(R.string.ok), null, null, true, null);
                    return;
                }
            default:
                if (progress != null) {
                    try {
                        progress.dismiss();
                    } catch (Exception e2) {
                    }
                }
                PiconsStep piconsStep = (PiconsStep) fragment;
                boolean reachable2 = this.reachable;
                boolean finished2 = this.finished;
                if (reachable2 && finished2) {
                    PiconProgressDialog pd = null;
                    try {
                        pd = new PiconProgressDialog(piconsStep.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);
                        pd.setTitle(piconsStep.getLocalizedString(R.string.please_wait));
                        pd.setMessage(piconsStep.getLocalizedString(R.string.starting_dataupdate));
                        pd.setIndeterminate(false);
                        pd.setProgressStyle(1);
                        pd.show();
                        // Code 4 selects what BackgroundTask runs; the task receives the step and
                        // the dialog so it can report progress.
                        BackgroundTask xTask = new BackgroundTask(piconsStep, piconsStep.getActivity(), piconsStep, pd, 4);
                        xTask.executeOnExecutor(AppUtils.getInstance(piconsStep.getActivity()).getExecutor(0), new String[0]);
                        // Cleared once the update task is queued.
                        AppUtils.dataUpdatePending = false;
                    } catch (Exception e3) {
                        // If showing the dialog or starting the task fails, the dialog is closed
                        // and the error shown, but only while the activity still exists.
                        AppUtils.log("ERROR: starting data update " + e3.getMessage(), false, false, false);
                        if (pd != null) {
                            try {
                                pd.dismiss();
                            } catch (Exception e4) {
                            }
                        }
                        if (piconsStep.getActivity() != null) {
                            DialogHelper.showStyled(piconsStep.getActivity(), piconsStep.getLocalizedString(R.string.starting_dataupdate), String.valueOf(e3.getMessage()), piconsStep.getLocalizedString(R.string.ok), null, null, true, null);
                        }
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.os.AsyncTask
    public Boolean doInBackground(String... params) {
        // Results travel through the fields, not the return value, which is always null.
        checkReachable();
        return null;
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Boolean result) {
        deliverResult();
    }
}
