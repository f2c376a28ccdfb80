/*
 * Shows a dialog that asks whether to stream a program directly or transcode it, with an optional
 * block of custom transcoding settings. The layout is inflated once, and two radio buttons show or
 * hide the settings block through setTranscodingVisible. When the stored
 * transcoding_params_enabled flag is on, each of the four spinners is preselected by finding the
 * stored preference in its matching resource value array. The stream button goes to
 * DialogClickHandler with code 15. The transcode button's listener gets each value array together
 * with its spinner, so a selected position can be turned back into the stored value.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.DialogClickHandler;
import app.epg.ProgramEvent;
import app.epg.Service2;

public final class TranscodingDialog extends BaseDialogFragment {
    public Service2 listener;
    public ProgramEvent callback;
    public int mode;
    public String label;
    public boolean streamEnabled;
    public boolean transcodingEnabled;
    public String pendingTitle = null;

    /**
     * Both radio listeners and the initial preference check go through this method, so the
     * settings block is visible only while the custom choice is active.
     */
    public static void setTranscodingVisible(View popup, boolean visible) {
        if (visible) {
            popup.findViewById(R.id.transcoding_settings).setVisibility(View.VISIBLE);
        } else {
            popup.findViewById(R.id.transcoding_settings).setVisibility(View.GONE);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        View popup = inflater.inflate(R.layout.fragment_dialog_transcoding, null);

        int newPos = 0;
        final RadioButton radButCustom = popup.findViewById(R.id.radioButtonCustom);
        final Spinner spinnerFramerate = popup.findViewById(R.id.spinner_wizard_transcode_framerate);
        final Spinner spinnerBitrate = popup.findViewById(R.id.spinner_wizard_transcode_bitrate);
        final Spinner spinnerResolution = popup.findViewById(R.id.spinner_wizard_transcode_resolution);
        final Spinner spinnerCodec = popup.findViewById(R.id.spinner_wizard_transcode_codec);

        final String[] arrFramerates = getSafeResources().getStringArray(R.array.pref_transcoding_framerate_value);
        final String[] arrBitrates = getSafeResources().getStringArray(R.array.pref_transcoding_bitrate_value);
        final String[] arrResolutions = getSafeResources().getStringArray(R.array.pref_transcoding_resolution);
        final String[] arrCodecs = getSafeResources().getStringArray(R.array.pref_transcoding_codec);

        radButCustom.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setTranscodingVisible(popup, isChecked);
        });

        RadioButton radButDefault = popup.findViewById(R.id.radioButtonDefault);
        // Each listener fires on both check and uncheck, so either radio changing sets the
        // visibility to match.
        radButDefault.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setTranscodingVisible(popup, !isChecked);
        });

        // setChecked only notifies listeners when the state actually changes, so the explicit
        // visibility call is needed for the unchanged case, such as unchecking a button that is
        // already unchecked.
        if (AppPreferences.init(getHostActivity()).getBoolean2("transcoding_params_enabled", false)) {
            radButCustom.setChecked(true);
            setTranscodingVisible(popup, true);
        } else {
            radButCustom.setChecked(false);
            setTranscodingVisible(popup, false);
        }

        // The spinners are preselected only in custom mode; otherwise they keep the selection the
        // layout gives them.
        if (radButCustom.isChecked()) {
            // Set value for framerate
            // spinnerFramerate
            int framerate = AppPreferences.init(getHostActivity()).getIntValue(29970, "transcoding_framerate");
            int frames = 0;
            boolean found = false;
            // This is a linear search in which the counter ends at the index of the first match.
            // For example, if the stored value equals the third entry, frames stops at 2. Every
            // entry must parse as an integer or parseInt throws.
            for (String oneFramerate : arrFramerates) {
                if (Integer.parseInt(oneFramerate) == framerate) {
                    found = true;
                    break;
                }
                frames++;
            }

            // The found flag is needed because after a miss the counter equals the array length,
            // one past the last item; a miss falls back to fixed position 3 instead.
            if (found) {
                spinnerFramerate.setSelection(frames);
            } else {
                spinnerFramerate.setSelection(3);
            }

            // Set value for resolution
            // spinnerResolution
            String resolution = AppPreferences.init(getHostActivity()).getStringWithDefault("transcoding_resolution", "1280x720");
            // Resolutions are compared as exact strings, with "1280x720" used when nothing is
            // stored; an unmatched value selects position 0.
            newPos = 0;
            found = false;
            for (String oneResolution : arrResolutions) {
                if (oneResolution.equals(resolution)) {
                    found = true;
                    break;
                }
                newPos++;
            }

            if (found) {
                spinnerResolution.setSelection(newPos);
            } else {
                spinnerResolution.setSelection(0);
            }

            // Set value for codec
            // spinnerCodec
            String codec = AppPreferences.init(getHostActivity()).getStringWithDefault("transcoding_codec", "Auto");
            // The codec is matched the same way, defaulting to "Auto" and falling back to position
            // 0.
            newPos = 0;
            found = false;
            for (String oneCodec : arrCodecs) {
                if (oneCodec.equals(codec)) {
                    found = true;
                    break;
                }
                newPos++;
            }

            if (found) {
                spinnerCodec.setSelection(newPos);
            } else {
                spinnerCodec.setSelection(0);
            }

            // Set value for bitrate
            // spinnerBitrate
            int bitrate = AppPreferences.init(getHostActivity()).getIntValue(500000, "transcoding_bitrate");
            // Bitrates are compared as parsed integers with a default of 500000; an unmatched
            // value selects fixed position 5.
            newPos = 0;
            found = false;
            for (String oneBitrate : arrBitrates) {
                if (Integer.parseInt(oneBitrate) == bitrate) {
                    found = true;
                    break;
                }
                newPos++;
            }

            if (found) {
                spinnerBitrate.setSelection(newPos);
            } else {
                spinnerBitrate.setSelection(5);
            }
        }

        // Cancelling only closes the dialog. The transcode listener also receives the custom radio
        // button so that it can tell default mode from custom mode.
        return new AlertDialog.Builder(getHostActivity(), AppUtils.obtain(getHostActivity()).getAlertDialogTheme())
                .setTitle(R.string.stream_or_transcode)
                .setView(popup)
                .setCancelable(true)
                .setPositiveButton(R.string.stream_or_transcode_stream, new DialogClickHandler(this, 15))
                .setNeutralButton(R.string.stream_or_transcode_transcode,
                        new TranscodeDialogClickListener(this, radButCustom,
                                arrFramerates, spinnerFramerate,
                                arrBitrates, spinnerBitrate,
                                arrResolutions, spinnerResolution,
                                arrCodecs, spinnerCodec))
                .create();
    }
}
