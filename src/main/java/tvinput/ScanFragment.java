/*
 * The live channel setup screen of the TV input (ChannelSetupFragment shape; RichSetupFragment
 * fills in its texts): it starts the channel sync for its input, shows the channels as the sync
 * reports them (ScanReceiver kind 0 → TaskRunnable kind 9) and ends the setup when the sync has
 * finished; cancel ends it without.
 */
package tvinput;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import receiver.ScanReceiver;

/**
 * Subclasses supply the texts; this class owns the view tree, the sync status receiver and the
 * activity result.
 */
public abstract class ScanFragment extends Fragment {
    public View rootView;
    public ImageView iconView;
    public TextView titleView;
    public TextView statusView;
    public View progressView;
    public ProgressBar progressBar;
    public Button cancelButton;
    public ScannedChannelAdapter channelAdapter;
    public ScanReceiver syncReceiver;
    public boolean destroyed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole layout is built in code, with no layout resource except the id.
        Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setId(R.id.channel_setup_layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(activity);
        titleView = new TextView(activity);
        statusView = new TextView(activity);
        progressView = new ProgressBar(activity);
        progressView.setVisibility(View.GONE);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        ListView list = new ListView(activity);
        channelAdapter = new ScannedChannelAdapter(activity);
        list.setAdapter(channelAdapter);
        cancelButton = new Button(activity);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports RESULT_CANCELED to the caller and closes the activity without
                // checking whether the sync is still running.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        layout.addView(iconView);
        layout.addView(titleView);
        layout.addView(statusView);
        layout.addView(progressView);
        layout.addView(progressBar);
        // A height of 0 with weight 1 lets the list take all the height the other views leave, so
        // the cancel button stays below it.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cancelButton);
        rootView = layout;
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered before the sync is requested, so the sync_started broadcast
        // of this run cannot arrive before anyone listens.
        syncReceiver = new ScanReceiver(this, 0);
        // Not exported, so it hears only this app's broadcasts; SyncExtras.sendStatus addresses
        // its intents to this package, so they still arrive.
        getActivity().registerReceiver(syncReceiver, new IntentFilter(SyncExtras.ACTION_SYNC_STATUS_CHANGED), Activity.RECEIVER_NOT_EXPORTED);
        String inputId = RichSetupFragment.getInputId(getActivity());
        RichChannelJobService.requestImmediateSync(getActivity(), inputId, new ComponentName(getActivity(), RichChannelJobService.class));
    }

    @Override
    public void onStop() {
        // The null check and the reset keep a second onStop from unregistering again, which would
        // throw IllegalArgumentException.
        if (syncReceiver != null) {
            getActivity().unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set only here; it marks that the fragment has passed onDestroy.
        destroyed = true;
        super.onDestroy();
    }

    public void onSyncFinished() {
        // The end of the sync is taken as the end of the setup.
        finishSetup();
    }

    public final void finishSetup() {
        // RESULT_OK tells the caller that the setup completed.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
