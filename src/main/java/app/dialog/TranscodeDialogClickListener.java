/*
 * Applies the transcoding dialog's OK choice. It stores whether custom parameters are enabled and,
 * if they are, the chosen framerate, bitrate, resolution and codec strings, then starts playback.
 * Each spinner's selected position indexes its parallel array, so each array needs at least as
 * many entries as its spinner. Playback runs through a queued StreamFailedAction when the owner
 * has a pendingTitle, and otherwise directly through AppUtils.playStream.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.AppUtils;
import app.action.StreamFailedAction;
import app.action.TaskManager;
import app.connection.AppPreferences;

final public class TranscodeDialogClickListener implements DialogInterface.OnClickListener {
    public final TranscodingDialog owner;
	public final Spinner framerateSpinner;
	public final Spinner bitrateSpinner;
	public final Spinner resolutionSpinner;
	public final Spinner codecSpinner;
	public final String[] framerates;
	public final String[] bitrates;
	public final String[] resolutions;
	public final String[] codecs;
	public final RadioButton enableCheck;

	public TranscodeDialogClickListener(TranscodingDialog owner, RadioButton enableCheck, String[] framerates, Spinner framerateSpinner, String[] bitrates, Spinner bitrateSpinner, String[] resolutions, Spinner resolutionSpinner, String[] codecs, Spinner codecSpinner) {
        this.owner = owner;
		this.enableCheck = enableCheck;
		this.framerates = framerates;
		this.framerateSpinner = framerateSpinner;
		this.bitrates = bitrates;
		this.bitrateSpinner = bitrateSpinner;
		this.resolutions = resolutions;
		this.resolutionSpinner = resolutionSpinner;
		this.codecs = codecs;
		this.codecSpinner = codecSpinner;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		AppPreferences.init(this.owner.getHostActivity()).setBoolean("transcoding_params_enabled", this.enableCheck.isChecked());
		// When unchecked, only the enabled flag changes and the four stored strings keep their
		// earlier values.
		if (this.enableCheck.isChecked()) {
			AppPreferences.init(this.owner.getHostActivity()).setString("transcoding_framerate", this.framerates[this.framerateSpinner.getSelectedItemPosition()]);
			AppPreferences.init(this.owner.getHostActivity()).setString("transcoding_bitrate", this.bitrates[this.bitrateSpinner.getSelectedItemPosition()]);
			AppPreferences.init(this.owner.getHostActivity()).setString("transcoding_resolution", this.resolutions[this.resolutionSpinner.getSelectedItemPosition()]);
			AppPreferences.init(this.owner.getHostActivity()).setString("transcoding_codec", this.codecs[this.codecSpinner.getSelectedItemPosition()]);
		}
		// A non-null pendingTitle queues a transcode task with the owner's label and callback.
		// Otherwise the stream plays at once, with true and the owner's transcoding and stream
		// flags passed along.
		if (this.owner.pendingTitle != null) {
            TaskManager.getInstance(this.owner.getHostActivity()).addTask(new StreamFailedAction("Transcode file", this.owner.pendingTitle, true, this.owner.label, this.owner.callback));
		} else {
            AppUtils.getInstance(this.owner.getHostActivity()).playStream(this.owner.getHostActivity(), this.owner.mode, this.owner.listener, true, this.owner.transcodingEnabled, this.owner.streamEnabled, null, this.owner.callback);
		}
		// The dialog is cancelled only after the preferences are written and playback has been
		// started.
		arg0.cancel();
	}
}
