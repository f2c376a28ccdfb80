/*
 * Runs a server connection check off the main thread and turns the outcome into either the next
 * setup screen or an error dialog. doInBackground clears the shared WebifConnection singleton's
 * responseOk flag and the stored "webif" preference, then fetches device info. When that succeeds
 * and the profile settings call for it, it loads bouquets and stores their count in channelCount.
 * The connected and channelCount fields are the only state passed to onPostExecute, which runs on
 * the UI thread. There it dismisses the progress dialog and either maps the connection's last
 * message to a localized explanation, or on success shows a dialog or pushes
 * StreamingSettingsStep.
 */
package app.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.AppUtils;
import app.TvheadendProvider;
import app.WebifConnection;
import app.action.DeviceInfoTask;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.epg.NetworkConfig;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * The outcome reaches onPostExecute through the connected and channelCount fields rather than
 * through the Boolean result.
 */
public final class ConnectionTestTask extends AsyncTask<String, Integer, Boolean>
{

    //~ Instance fields --------------------------------------------------------

    public final ConnectionSetupFragment fragment;
    public final Activity activity;
    /**
     * Held as a DialogInterface because onPostExecute only calls dismiss() on it; it may be null,
     * and onPostExecute checks for that.
     */
    public final DialogInterface progressDialog;

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute, which AsyncTask
     * runs afterwards on the UI thread.
     */
    public boolean connected = false;
    /**
     * Stays 0 when the connection fails or the bouquet branch is skipped; onPostExecute only
     * judges it when the same profile rule holds.
     */
    public int channelCount;

    //~ Constructors -----------------------------------------------------------

    public ConnectionTestTask(FragmentActivity activity, ConnectionSetupFragment fragment, ProgressDialog progressDialog)
    {
        this.fragment = fragment;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    public Boolean doInBackground(String... args)
    {
        Activity activity = ConnectionTestTask.this.activity;

        TvheadendProvider.initInstance(activity);
        // Cleared before the request so that a true value seen in onPostExecute was set during
        // this run.
        WebifConnection.getInstance().responseOk = false;
        // Blanks the stored hostname first, so a failed test leaves no host from an earlier
        // success behind.
        AppPreferences.init(activity).setString("webif", "");
        // A null result means failure; the reason is read later from getLastMessage() in
        // onPostExecute.
        NetworkConfig info = WebifConnection.getInstance().getDeviceInfoSafe();

        if (info != null)
        {
            AppPreferences.init(activity).setString("webif", info.hostname);
        }

        connected = info != null;

        if (connected)
        {
            AppPreferences.init(activity).active = false;
            // Stays 0 unless the profile type is "Other", in which case the active profile id is
            // passed to the bouquet load.
            int profileId = 0;

            if (AppPreferences.init(activity).getStringWithDefault("profile_type", "").equals("Other"))
                profileId = AppPreferences.init(activity).activeProfileId;

            // This is the same rule as checkSettings in onPostExecute: bouquets are counted only
            // with no active profile (id 0) or an "Other" profile. For example, active profile 3
            // of type "Other" loads with profileId 3, while active profile 3 of any other type
            // skips loading.
            if (AppPreferences.init(activity).activeProfileId == 0 || AppPreferences.init(activity).getStringWithDefault("profile_type", "").equals("Other"))
            {
                AppUtils.getInstance(activity).loadBouquets(profileId, false, null);
                channelCount = AppUtils.getInstance(activity).getBouquets().size();

                // A second load with the boolean flag set to true is tried only when the first
                // load yields no bouquets; channelCount keeps whichever count the last load
                // produced.
                if (channelCount == 0)
                {
                    AppUtils.getInstance(activity).loadBouquets(profileId, true, null);
                    channelCount = AppUtils.getInstance(activity).getBouquets().size();
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        try
        {
            // dismiss() can throw if the dialog's window is already gone; the exception is
            // swallowed so that the result handling below still runs.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            // Ignore
        }

        ConnectionSetupFragment thiz = fragment;

        if (thiz != null)
        {
            boolean connected = ConnectionTestTask.this.connected;
            int channelCount = ConnectionTestTask.this.channelCount;

            // Recomputed from the current preferences with the rule doInBackground used, so
            // channelCount is only judged when it was actually loaded.
            boolean checkSettings = AppPreferences.init(thiz.getActivity()).activeProfileId == 0 || AppPreferences.init(thiz.getActivity()).getStringWithDefault("profile_type", "").equals("Other");

            // The test fails when no device info came back, or when bouquets were expected but
            // none were counted. For example, a connection with activeProfileId 0 and 0 bouquets
            // fails, while a connection with a non-"Other" active profile passes whatever
            // channelCount is.
            if (!connected || (checkSettings && channelCount <= 0))
            {
                String lastMessage = "";

                try
                {
                    // The substring checks run in order on the upper-cased message and the first
                    // match wins. For example, a message containing both "401/" and "SSLHANDSHAKE"
                    // yields the password text, not the SSL one. A null message or a null activity
                    // goes straight to the generic please-check-data text.
                    if (WebifConnection.getInstance().getLastMessage() != null && thiz.getActivity() != null)
                    {
                        if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("403/"))
                            lastMessage = thiz.getLocalizedString(R.string.server_forbidden);
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("401/"))
                        {
                            // The 401 text depends on the stored authentication checkbox: the
                            // check-user-password string if it is on, otherwise the needlogin
                            // variant.
                            if (AppPreferences.init(thiz.getActivity()).getBoolean2("check_useauthentication_internal", false))
                                lastMessage = thiz.getLocalizedString(R.string.check_user_password);
                            else
                                lastMessage = thiz.getLocalizedString(R.string.check_user_password_needlogin);
                        }
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("412/"))
                            lastMessage = thiz.getLocalizedString(R.string.check_user_password_token);
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("SSLHANDSHAKE"))
                            lastMessage = thiz.getLocalizedString(R.string.server_msg_ssl);
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("UNKNOWNHOSTEXCEPTION"))
                            lastMessage = thiz.getLocalizedString(R.string.server_unknownhost_msg);
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("EHOSTUNREACH") || WebifConnection.getInstance().getLastMessage().toUpperCase().contains("NULLPOINTEREXCEPTION"))
                            lastMessage = thiz.getLocalizedString(R.string.server_unreachable_msg);
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("EOFEXCEPTION") || WebifConnection.getInstance().getLastMessage().toUpperCase().contains("ECONNREFUSED"))
                            lastMessage = thiz.getLocalizedString(R.string.server_msg_https);
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("FILENOTFOUNDEXCEPTION"))
                        {
                            // A FileNotFoundException is handled exactly like a 401 response.
                            if (AppPreferences.init(thiz.getActivity()).getBoolean2("check_useauthentication_internal", false))
                                lastMessage = thiz.getLocalizedString(R.string.check_user_password);
                            else
                                lastMessage = thiz.getLocalizedString(R.string.check_user_password_needlogin);
                        }
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("SOCKETTIMEOUTEXCEPTION"))
                            lastMessage = thiz.getLocalizedString(R.string.server_unreachable_port_msg);
                        else if (WebifConnection.getInstance().getLastMessage().toUpperCase().equals("UNKNOWN"))
                            lastMessage = thiz.getLocalizedString(R.string.server_unreachable_msg);
                        else
                            lastMessage = AppUtils.formatMessage(thiz.getActivity(), thiz.getLocalizedString(R.string.please_check_data) + " " + WebifConnection.getInstance().getLastMessage());
                    }
                    else
                        lastMessage = AppUtils.formatMessage(thiz.getActivity(), thiz.getLocalizedString(R.string.please_check_data) + " " + WebifConnection.getInstance().getLastMessage());
                }
                catch (Exception e)
                {
                    // If building any localized text throws, the raw last message is shown
                    // instead, and it may be null.
                    lastMessage = WebifConnection.getInstance().getLastMessage();
                }

                // With a working connection and zero bouquets, the no-bouquets text replaces
                // whatever was mapped above.
                if (connected && channelCount == 0)
                    lastMessage = thiz.getLocalizedString(R.string.no_bqs_found);

                // Checked last, so it overrides all earlier text: a failed test with an underscore
                // in the stored host field always reports that underscores are not allowed.
                if (!connected && AppPreferences.init(thiz.getActivity()).getStringWithDefault("edittext_host_internal", "").contains("_"))
                    lastMessage = thiz.getLocalizedString(R.string.underscore_not_allowed);

                DialogHelper.showStyled(thiz.getActivity(), thiz.getLocalizedString(R.string.connection_failed_msg), lastMessage, thiz.getLocalizedString(R.string.ok), null, null, true, null);
            }
            else
            {
                // On success, a responseOk flag set during this run stops the wizard at a
                // digest-auth dialog instead of advancing.
                if (WebifConnection.getInstance().responseOk)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(thiz.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);
                    builder.setTitle(R.string.digest_auth_title);
                    builder.setMessage(R.string.digest_auth_msg);
                    builder.setPositiveButton(R.string.close, null);

                    Dialog alert = builder.create();

                    try
                    {
                        // show() can throw, for example if the activity is finishing; the
                        // exception is ignored and no dialog appears.
                        alert.show();
                    }
                    catch (Exception e)
                    {
                        // Ignore
                    }
                }
                else
                {
                    // Queues a device info fetch, then pushes the streaming settings step. The
                    // setup fragment's profileMode sets isLastStep, and its canSearchDevices sets
                    // startedFromSetup.
                    TaskManager.getInstance(thiz.getActivity()).addTask(new DeviceInfoTask());
                    StreamingSettingsStep dialog = new StreamingSettingsStep();
                    dialog.isLastStep = thiz.profileMode;
                    dialog.startedFromSetup = thiz.canSearchDevices;
                    GuidedStepSupportFragment.add(thiz.getFragmentManager(), dialog, R.id.lb_guidedstep_host);
                }
            }
        }
    }
}
