/*
 * Plays streams and local recordings through libVLC on Android surfaces, implementing the shared
 * player interface from BasePlayer. initialize stores the views and context and calls initLibVlc,
 * which builds a LibVLC instance once from the user's settings and gives it a fresh MediaPlayer.
 * startStream then picks the audio output, attaches the video and subtitle surfaces, and wraps the
 * resolved URL in a Media configured by setMediaOptions; it either hands playback to a connected
 * Cast device or plays locally, and replaceMedia reloads the current URL on the same player.
 * onNewVideoLayout records the decoded size and sample aspect that the sizing, aspect and info
 * methods read. A recording split into numbered part files is treated as one timeline through
 * currentPart, firstPartDuration and totalDuration.
 */
package vlc.playback;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.util.Size;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamplayer.exo.ui.ScaledVideoView;

import app.StringUtils;
import app.player.ActivityListener;
import app.player.BasePlayer;
import app.player.CastManager;
import app.player.DisplayModeInfo;
import app.player.LogSettings;
import app.player.PlayerActivity;
import app.player.PlayerEvent;
import app.player.PlayerViews;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.HWDecoderUtil;
import org.videolan.libvlc.util.VLCUtil;

/**
 * Acts as both vout callback and video layout listener: startStream registers it with addCallback
 * and attachViews(this), so surface events and layout changes arrive in onSurfacesCreated,
 * onSurfacesDestroyed and onNewVideoLayout, and stopMedia removes the callback again.
 */
public final class VlcPlayer extends BasePlayer implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, ActivityListener {

    /**
     * Compared against IMedia.Track.type in getTracksOfType to split the media's elementary
     * streams into audio and video lists.
     */
    private static final int TYPE_AUDIO = 0;
    private static final int TYPE_VIDEO = 1;
    /**
     * Built once by initLibVlc with options fixed at creation, then reused across streams; it is
     * rebuilt only after releaseMedia(true) nulls it or replaceMedia finds it released, so changed
     * settings take effect only then.
     */
    public LibVLC libVlc;
    /**
     * Replaced on every initLibVlc call, which first stops and releases the previous instance;
     * nearly every getter checks it for null because releasePlayer and releaseMedia(true) clear
     * it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set through setSurface; when non-null, startStream renders into it in preference to the
     * surface views held by views.
     */
    public Surface videoSurface;
    /**
     * Concatenated key of width, height, sarNum and sarDen, e.g. 1920, 1080, 1, 1 gives
     * "1920108011"; startStream and replaceMedia reset it to null so the next layout always
     * triggers updateAspectRatio.
     */
    public String lastVideoLayout;
    /**
     * True while setVideoVisible(false) has collapsed the video view; updateAspectRatio does
     * nothing until it is cleared.
     */
    public boolean layoutHidden;
    public boolean multipartPending;
    public boolean volumeSet;
    public int volumeLevel;
    /**
     * Length in ms of the file that was loaded when getMultipartDuration ran; setMediaPosition and
     * getPositionFraction assume every part has this length.
     */
    public long firstPartDuration;
    /**
     * Sum of the byte sizes of the loaded file and every following part file found on disk, used
     * to scale firstPartDuration into totalDuration.
     */
    public long combinedPartSize;
    /**
     * Set at the start of stopMedia and cleared by replaceMedia.
     */
    public boolean mediaStopped;
    /**
     * Set by switchMultipartFile; while true, stopMedia does not emit STOPPED.
     */
    public boolean multipartSwitching;
    public boolean prepared;
    /**
     * Tracks whether the teletext property was last switched on, so selectSubtitleTrack knows to
     * send TLX_OFF.
     */
    public boolean teletextOn;
    /**
     * Set by replaceMedia; while true, isBuffering reports true and isPlaying reports false even
     * if libVLC is playing.
     */
    public boolean replacing = false;
    /**
     * isSeekable returns its negation, and getAspectRatio computes a real ratio only while it is
     * true; startStream and replaceMedia reset it to false.
     */
    public boolean notSeekable = false;
    /**
     * Returned by isActive, and stopMedia closes the session only while it is true;
     * setMediaOptions declares a local of the same name that hides this field.
     */
    public boolean customOptions;
    /**
     * 1-based index of the part file now loaded; getPartUrl(currentPart) is its URL.
     */
    public int currentPart = 1;
    public boolean ratioAuto = true;
    /**
     * Sample aspect numerator and denominator from the last non-empty video layout; 0 means no
     * layout has arrived yet, which keeps getAspectRatio at 16:9.
     */
    public int aspectNumerator = 0;
    public int aspectDenominator = 0;
    /**
     * Size from the latest layout after the adjustments in onNewVideoLayout; when positive, it
     * overrides the track size in getVideoWidth and getVideoHeight.
     */
    public int videoWidthFallback = 0;
    public int videoHeightFallback = 0;
    /**
     * First adjusted size seen for the current media, cleared only by replaceMedia; getResolution
     * prefers it over everything else.
     */
    public int knownWidth = 0;
    public int knownHeight = 0;
    /**
     * Known length in ms used when the player reports no length; getDurationSeconds divides it by
     * 1000.
     */
    public long knownLength = 0;
    /**
     * True when the last layout reported a non-zero area; it selects the layout-params branch of
     * applyCustomAspect instead of the libVLC scale branch.
     */
    public boolean mediaCodecNative = false;
    /**
     * Targets of the previous forward and backward skip, and when that skip happened; seekAt
     * builds on a target when the next skip comes within 2000 ms.
     */
    public float lastForwardPosition = -1;
    public float lastBackPosition = -1;
    public long lastSeekTime = -1;
    /**
     * Cached estimate in ms of all parts together; -1 means it is not computed yet, so
     * getMultipartDuration tries again.
     */
    public long totalDuration = -1;
    /**
     * Fraction to apply inside a part after a part switch, -1 when none; seekAt sets 0.9 when
     * stepping back a part.
     */
    public float multipartPosition = -1F;
    /**
     * Fraction that setMediaPosition could not apply yet because firstPartDuration was still
     * unknown.
     */
    public float pendingPosition = -1;
    /**
     * Handlers registered on each Media and on the MediaPlayer; the player handler receives this
     * instance.
     */
    public final MediaEventHandler mediaEventHandler = new MediaEventHandler();
    public final PlayerEventHandler playerEventHandler = new PlayerEventHandler(this);

    public VlcPlayer(PlayerActivity activity) {
        super(activity);
    }

    /**
     * Builds the subtitle menu from the libVLC SPU list in three passes: entries named Teletext or
     * Disable first, then all other tracks, then, if views.exoDvbSubtitles is set, a copy of each
     * track whose localized label contains DVB, with DVB replaced by EXO and synthetic ids. For
     * example Disable(-1), German DVB(3), Teletext(5) becomes Disable, Teletext, German DVB, then
     * German EXO at -100000.
     */
    @Override
    public final ArrayList<DisplayModeInfo> getSubtitleTracks() {

        ArrayList<DisplayModeInfo> tracks = new ArrayList<>();

        if (mediaPlayer != null && mediaPlayer.getSpuTracks() != null) {
            for (MediaPlayer.TrackDescription track : mediaPlayer.getSpuTracks()) {
                if (track.name.contains("Teletext") || track.name.contains("Disable"))
                    tracks.add(new DisplayModeInfo(track.id, localizeSubtitleLabel(track.name)));
            }

            for (MediaPlayer.TrackDescription track : mediaPlayer.getSpuTracks()) {
                if (!track.name.contains("Teletext") && !track.name.contains("Disable"))
                    tracks.add(new DisplayModeInfo(track.id, localizeSubtitleLabel(track.name)));
            }
        }

        // DVB subtitles from libVLC
        if (mediaPlayer != null && mediaPlayer.getSpuTracks() != null && views.exoDvbSubtitles) {
            // Each DVB copy gets a distinct id counting down from -100000, a range no real SPU id
            // reaches here; selectSubtitleTrack reports an error for ids at or below -100000.
            int pos = 0;
            for (MediaPlayer.TrackDescription track : mediaPlayer.getSpuTracks()) {
                // Force exoplayer
                if (localizeSubtitleLabel(track.name).contains("DVB")) {
                    tracks.add(new DisplayModeInfo(-100000 - pos++, localizeSubtitleLabel(track.name).replace("DVB", "EXO")));
                }
            }
        }

        // An empty list gets a single -1 entry with the "no subtitles" string; this needs
        // contextRef, which releaseMedia(true) sets to null.
        if (tracks.size() == 0) {
            tracks.add(0, new DisplayModeInfo(-1, contextRef.get().getString(R.string.no_subtitles_short)));
        }
        return tracks;
    }

    /**
     * Stops playback in this order: close the session when active and stopCastTimer is false,
     * detach views, remove the vout callback, then stop the player. Every Error or Exception is
     * logged and swallowed, so STOPPED is still sent unless a part switch is running.
     */
    @Override
    public final void stopMedia(boolean stopCastTimer) {
        if (mediaPlayer != null) {
            try {
                logVlc("stopMedia");
                mediaStopped = true;
                // isReleased is checked first so closeSession is never reached for a player whose
                // native side is already freed.
                if (isActive() && !mediaPlayer.isReleased() && !stopCastTimer)
                    closeSession();

                if (mediaPlayer.getVLCVout().areViewsAttached()) {
                    logVlc("Detaching views");
                    mediaPlayer.getVLCVout().detachViews();
                }
                mediaPlayer.getVLCVout().removeCallback(this);
                mediaPlayer.stop();
            }
            catch (Error ignored) {
                logInfo("Error stopping media");
            }
            catch (Exception ignored) {
                logInfo("Exception stopping media");
            }
            logVlc("stopMedia finished");

            // A part switch stops the old file internally, so listeners must not see a STOPPED
            // event for it.
            if (!multipartSwitching)
                notifyEvent(PlayerEvent.STOPPED);
        }
    }

    @Override
    public final View getOverlayView() {
        return views.getSurfaceView();
    }

    @Override
    public final void logDebugInfo(String info) {
        logVlc(info);
    }

    /**
     * Writes through logSettings only when it exists and is enabled, prefixing the mode label from
     * getLogPrefix so log lines show which role the player is in.
     */
    public final void logVlc(String text) {
        String msg = getLogPrefix() + " " + text;

        if (logSettings != null && logSettings.isEnabled()) {
            if (logSettings != null) {
                logSettings.logInfo(msg);
            }
        }
    }

    @Override
    public final SurfaceView getSurfaceView() {
        return views.getSecondSurfaceView();
    }

    /**
     * Turns the user settings into libVLC command-line options and creates LibVLC only when none
     * exists; options are added as flag and value pairs or as flag=value strings. It always
     * replaces mediaPlayer, so callers get a fresh player with no vout callback or event listener
     * until startStream adds them.
     */
    public final void initLibVlc() {
        mediaCodecNative = false;

        if (libVlc == null) {
            Context context = contextRef.get();

            int caching = views.bufferSize;
            int skipLoopFilterMode = views.deblocking;
            boolean hurryUp = views.frameSkip;
            boolean timeStretch = views.audioStretch;
            int resamplerMode = views.resampler;
            boolean deinterlace = views.deinterlacing;
            int voutMode = views.openGl;
            boolean verboseLogging = views.verboseLogging;
            boolean fastDecoding = views.softwareDecoding;
            String subtitleColor = views.subtitleColor;
            String subtitleSize = views.subtitleSize;
            boolean subtitleBold = views.subtitleBold;
            boolean subtitleBackground = views.subtitleBackground;
            boolean debugLogging = views.debugLogging;
            String deinterlaceMode = views.deinterlacingMode;
            boolean chromecast = views.chromecast;
            boolean chromecastPassthrough = views.chromecastPassthrough;
            int chromecastQuality = views.chromecastQuality;
            boolean mediaCodecM2hw = views.newHardwareDecoder;
            boolean externalSubtitles = views.externalSubtitles;
            boolean externalTeletext = views.teletext;
            HashMap extraOptions = DeviceInfo2.properties;

            final ArrayList<String> options = new ArrayList<>(50);

            int skipLoopFilter;

            // The fast software decoding path ignores several user settings: it forces gles2
            // output, fast decoding, skip-idct, the soxr resampler, loop filter skip 4,
            // deinterlacing off, 1000 ms caching, hurry-up and time-stretch; eight decoder threads
            // are requested only with four or more cores.
            if (fastDecoding) {
                int processorCount = Runtime.getRuntime().availableProcessors();

                Log.i("VLC-Options", "CPU Count " + processorCount);

                final String vout = "--vout=gles2,none";
                options.add(vout);

                options.add("--avcodec-fast");
                options.add("1");

                if (processorCount >= 4) {
                    options.add("--avcodec-threads");
                    options.add("8");
                }

                options.add("--avcodec-skip-idct");
                options.add("1");

                options.add("--audio-resampler");
                options.add("soxr");

                skipLoopFilter = 4;
                deinterlace = false;
                caching = 1000;
                hurryUp = true;
                timeStretch = true;
            }
            else {
                // Loop filter skip mode 0 picks a value from the machine specs: -1 when specs are
                // missing, 4 for ARMv6 without ARMv7 or for MIPS, 1 when frequency or bogoMIPS
                // reaches 1200 with more than two processors, else 3. For example four cores at
                // 1500 give 1; modes 1 to 3 pass through and any other mode gives -1.
                if (skipLoopFilterMode == 0) {
                    try {
                        VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
                        if (m == null) {
                            skipLoopFilter = -1;
                        }
                        else if (((m.hasArmV6 && !(m.hasArmV7)) || m.hasMips)) {
                            skipLoopFilter = 4;
                        }
                        else {
                            if (m.frequency >= 1200 && m.processors > 2) {
                                skipLoopFilter = 1;
                            }
                            else if (m.bogoMIPS >= 1200 && m.processors > 2) {
                                skipLoopFilter = 1;
                            }
                            else {
                                skipLoopFilter = 3;
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A NumberFormatException while the specs are read falls back to -1, the
                        // same value as missing specs.
                        skipLoopFilter = -1;
                    }
                }
                else if (skipLoopFilterMode == 1) {
                    skipLoopFilter = 1;
                }
                else if (skipLoopFilterMode == 2) {
                    skipLoopFilter = 2;
                }
                else if (skipLoopFilterMode == 3) {
                    skipLoopFilter = 3;
                }
                else {
                    skipLoopFilter = -1;
                }

                // Output mode -1 is resolved from the ro.product.board property: an MSM8960 board
                // selects mode 1; any other board leaves -1, so no --vout option is added and
                // libVLC picks its default.
                if (voutMode == -1) {

                    Boolean isMsmProduct = null;

                    final String currentBoard = DeviceInfo2.getSystemProperty("ro.product.board");

                    if (currentBoard != null && "MSM8960".equalsIgnoreCase(currentBoard))
                    {
                        isMsmProduct = Boolean.valueOf(true);
                    }

                    if(isMsmProduct != null) {
                        final String currentBoard2 = DeviceInfo2.getSystemProperty("ro.product.board");

                        Boolean isMSM8960 = null;

                        if (currentBoard2 != null && "MSM8960".equalsIgnoreCase(currentBoard2))
                        {
                            isMSM8960 = Boolean.valueOf(true);
                        }

                        voutMode = isMSM8960.booleanValue() ? 1 : 0;
                    }
                }

                // Mode 1 requests gles2 output and mode 0 the android_display output, each
                // followed by none as the fallback.
                if(voutMode != -1) {
                    if (voutMode == 1) {
                        final String vout = "--vout=gles2,none";
                        options.add(vout);
                    }
                    else if (voutMode == 0) {
                        final String vout = "--vout=android_display,none";
                        options.add(vout);
                    }
                }

                options.add("--audio-resampler");
                // The flag was just added, so each branch supplies its value: automatic mode (-1)
                // picks ugly unless the model starts with AFT or the specs show more than two
                // processors, mode 0 is soxr and mode 1 is ugly.
                if (resamplerMode == -1) {
                    final VLCUtil.MachineSpecs m2 = VLCUtil.getMachineSpecs();

                    // Fire TV devices and devices with more than two cores use soxr
                    if ((Build.MODEL == null || !Build.MODEL.toUpperCase().startsWith("AFT")) && (m2 == null || m2.processors <= 2)) {
                        options.add("ugly");
                    }
                    else {
                        options.add("soxr");
                    }
                }
                else if (resamplerMode == 0) {
                    options.add("soxr");
                }
                else if (resamplerMode == 1) {
                    options.add("ugly");
                }
            }

            options.add("--http-reconnect");

            options.add("--sout-keep");

            if (timeStretch)
                options.add("--audio-time-stretch"); // time stretching, when changing the input rate on the fly
            else
                options.add("--no-audio-time-stretch"); // time stretching, when changing the input rate on the fly

            // Passed as a separate argument after the flag; the automatic fallback -1 is passed
            // literally.
            options.add("--avcodec-skiploopfilter");
            options.add("" + skipLoopFilter);

            // The same caching value in ms is used for network input, live capture and
            // stream-output muxing, e.g. 1000 on the fast decoding path.
            options.add("--network-caching=" + caching);
            options.add("--live-caching=" + caching);
            options.add("--sout-mux-caching=" + caching);

            // logging
            if (verboseLogging || externalSubtitles || externalTeletext) {
                // External subtitles or teletext raise logging to the most verbose level even when
                // verbose logging is off; debug logging alone gives -vvv and, below, --stats.
                options.add("-vvvvv");
            }
            else if (debugLogging) {
                options.add("-vvv");
            }

            if (debugLogging) {
                options.add("--stats");
            }

            // The deinterlace mode string is given three ways: as a deinterlace-mode value, as the
            // vout filter, and as a separate flag and value pair.
            if (deinterlace) {
                options.add("--video-filter=deinterlace");
                options.add("--deinterlace-mode=" + deinterlaceMode);
                options.add("--vout-filter=" + deinterlaceMode);
                options.add("--deinterlace-mode");
                options.add(deinterlaceMode);
            }

            // Size and color strings from the settings are inserted unchanged; the subtitle
            // background is either half opaque (128) or fully transparent (0).
            options.add("--freetype-rel-fontsize=" + subtitleSize);
            if (subtitleBold) {
                options.add("--freetype-bold");
            }
            options.add("--freetype-color=" + subtitleColor);
            if (subtitleBackground) {
                options.add("--freetype-background-opacity=128");
            }
            else {
                options.add("--freetype-background-opacity=0");
            }

            if (hurryUp) {
                options.add("--avcodec-hurry-up");
                options.add("1");
                options.add("--avcodec-corrupted");
                options.add("1");
            }

            if (chromecast) {
                if (chromecastPassthrough) {
                    options.add("--sout-chromecast-audio-passthrough");
                }
                else {
                    options.add("--no-sout-chromecast-audio-passthrough");
                }
                options.add("--sout-chromecast-conversion-quality=" + chromecastQuality);
            }

            if (mediaCodecM2hw) {
                options.add("--mediacodec-m2hw");
            }

            // Built-in teletext rendering is hidden when external subtitles or teletext are on and
            // Cast is not enabled.
            if (!chromecast && (externalSubtitles || externalTeletext)) {
                options.add("--telx-hide");
            }

            Log.i("VLC-Options", options.toString());

            // The options list is read only here, so any later settings change needs a new LibVLC.
            libVlc = new LibVLC(context, options);
        }

        // Any stop or release failure on the old player is ignored, so a broken instance never
        // prevents creating the new one.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            catch (Exception e) {
            }
        }

        mediaPlayer = new MediaPlayer(libVlc);
    }

    /**
     * Reports a short video codec name, only when the media has exactly one video track; otherwise
     * it returns an empty string. For example "H264 - MPEG-4 AVC" is cut at the first hyphen to
     * "H264" and then becomes "H.264", and any name containing HEVC becomes "H.265".
     */
    @Override
    public final String getVideoCodec() {
        String model = "";

        ArrayList<IMedia.Track> tracks = getTracksOfType(TYPE_VIDEO);
        if (tracks.size() == 1) {
            String codec = tracks.get(0).codec;
            if (codec != null) {
                if (codec.toUpperCase().contains("MPEG-1/2"))
                    codec = "MPEG-2";
                else if (codec.toUpperCase().contains("H265") || codec.toUpperCase().contains("H.265") || codec.toUpperCase().contains("HEVC"))
                    codec = "H.265";
                else if (codec.contains("-")) {
                    codec = codec.substring(0, codec.indexOf("-")).trim();
                }

                codec = codec.replace("H264", "H.264");
                codec = codec.replace("H265", "H.265");

                model = codec;
            }
        }
        return model;
    }

    /**
     * Estimates the total length of a split recording by scaling the loaded file's duration by the
     * ratio of all part sizes to this file's size, and caches it. For example a 4 GB, 30 minute
     * file with 10 GB of parts in total gives a factor of 2.5 and 75 minutes.
     */
    public final long getMultipartDuration() {
        if (totalDuration == -1 && isMultipart()) {
            long durationCurrentFile = (mediaPlayer.getLength());

            firstPartDuration = durationCurrentFile;

            if (firstPartDuration <= 0 && knownLength > 0) {
                firstPartDuration = knownLength;
            }

            long size = new File(mediaUrl.replace("file://", "")).length();

            int pos = 1;
            combinedPartSize = size;
            // Probes parts 2, 3 and so on and stops at the first part file that does not exist, so
            // a gap in the numbering hides every later part.
            while (new File(getPartUrl(++pos).replace("file://", "")).exists()) {
                combinedPartSize += new File(getPartUrl(pos).replace("file://", "")).length();
            }

            double factor = (1.0 * combinedPartSize) / size;
            totalDuration = (long) (firstPartDuration * factor);
            logVlc("Multipart: Duration: " + totalDuration + " First file: " + firstPartDuration + " Factor: " + factor + " SizeCombined: " + combinedPartSize + " CurrentSize: " + size + " CurrentLength: " + knownLength);

            // A zero result is turned back into -1 so the next call recomputes it once the player
            // reports a length.
            if (totalDuration == 0) {
                totalDuration = -1;
            }
        }

        return totalDuration;
    }

    /**
     * Returns "WxH" from the first size recorded for this media when there is one, otherwise from
     * the current video track, falling back to the last layout size; an empty string means either
     * dimension is still unknown.
     */
    @Override
    public final String getResolution() {
        int videoWidth = 0;
        int videoHeight = 0;

        if (knownWidth != 0 && knownHeight != 0) {
            return knownWidth + "x" + knownHeight;
        }

        IMedia.VideoTrack track = mediaPlayer != null ? mediaPlayer.getCurrentVideoTrack() : null;

        if (videoWidth == 0) {

            if (track != null)
                videoWidth = track.width;
            if (videoWidth == 0) {
                if (track != null)
                    videoWidth = track.width;
            }

            if (videoWidth == 0)
                videoWidth = videoWidthFallback;
        }

        if (videoHeight == 0) {
            if (track != null)
                videoHeight = track.height;
            if (videoHeight == 0) {
                if (track != null)
                    videoHeight = track.height;
            }

            if (videoHeight == 0)
                videoHeight = videoHeightFallback;
        }

        if (videoWidth == 0 || videoHeight == 0) {
            return "";
        }
        else {
            return videoWidth + "x" + videoHeight;
        }
    }

    /**
     * Returns the id of the first SPU track whose name contains Teletext, or -1; hasTeletext and
     * setTeletextActive rely on it.
     */
    public final int getTeletextTrackId() {
        if (mediaPlayer != null && mediaPlayer.getSpuTracks() != null) {
            for (MediaPlayer.TrackDescription track : mediaPlayer.getSpuTracks()) {
                if (track.name.contains("Teletext")) {
                    return track.id;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the selected audio id's index in getAudioTracks and subtracts one to address the
     * media's audio tracks, the same offset getAudioTracks uses. For example an id listed at index
     * 2 maps to media track 1; no selection gives -2 and an empty result.
     */
    @Override
    public final String getAudioCodec() {
        ArrayList<IMedia.Track> tracks = getTracksOfType(TYPE_AUDIO);

        int position = -1;

        // The Integer is unboxed for the comparison with -1, which works because
        // getSelectedAudioId never returns null.
        Integer audioTrack = getSelectedAudioId();
        if (audioTrack != -1) {
            ArrayList<DisplayModeInfo> tracks2 = getAudioTracks();

            int index = 0;
            for (DisplayModeInfo track2 : tracks2) {
                if (track2.modeId == audioTrack) {
                    position = index;
                    break;
                }
                index++;
            }
        }

        // The first getAudioTracks entry has no media track paired with it, hence the shift by
        // one.
        position--;

        String model = "";

        if (position > -1 && tracks.size() > position) {
            IMedia.AudioTrack track = (IMedia.AudioTrack) tracks.get(position);
            String codec = track.codec;

            if (codec != null && codec.toUpperCase().contains("AC3"))
                codec = "AC-3";

            if (codec != null && codec.toUpperCase().contains("DTS"))
                codec = "DTS";

            if (codec != null && codec.toUpperCase().contains("AAC"))
                codec = "AAC";

            if (codec != null && codec.toUpperCase().contains("PCM"))
                codec = "PCM";

            if (codec != null && codec.toUpperCase().contains("MPEG AUDIO LAYER 1/2"))
                codec = "MPEG-2";

            // Six channels get " 5.1" joined on, so only a plain two-channel MPEG-2 name is
            // relabelled STEREO below.
            if (track.channels == 6)
                codec = StringUtils.join(codec, " 5.1");

            if ("MPEG-2".equals(codec))
                codec = "STEREO";

            model = codec;
        }

        return model;
    }

    /**
     * Modes are checked in a fixed order, PiP, timeshift, recording, subtitles, so the first set
     * flag decides the prefix used by logVlc, logInfo and reportError.
     */
    public final String getLogPrefix() {
        if (pipMode) {
            return "VLC PiP";
        }
        else if (timeshiftMode) {
            return "VLC Timeshift";
        }
        else if (timeshiftActive) {
            return "VLC Recording";
        }
        else if (subtitlesMode) {
            return "VLC Subtitles";
        }

        return "VLC";
    }

    @Override
    public final String getStreamInfo() {
        String model = "";

        if (isMultipart()) {
            model = "FAT32";
        }

        return model;
    }

    /**
     * Returns the duration in seconds: the multipart estimate unless ignoreMultipart is set,
     * otherwise the player length, then knownLength, then programId used directly as a number of
     * seconds, and 0 when nothing is known.
     */
    public final long getDurationSeconds(boolean ignoreMultipart) {
        long lengthSeconds = 0;

        if (!ignoreMultipart && isMultipart()) {
            lengthSeconds = getMultipartDuration() / 1000L;
        }
        else {
            long currentlength = mediaPlayer != null ? mediaPlayer.getLength() : 0;

            if (currentlength <= 0 && knownLength > 0) {
                return knownLength / 1000L;
            }
            else if (currentlength <= 0 && programId > 0) {
                // programId is returned unchanged and not divided, because it is treated as
                // seconds here; seekToSeconds uses it as the duration the same way.
                return programId;
            }
            else {
                if (currentlength <= 0) {
                    return 0;
                }

                lengthSeconds = currentlength / 1000L;
            }
        }

        return lengthSeconds;
    }

    @Override
    public final String getVersion() {
        return LibVLC.version();
    }

    /**
     * For split recordings the fraction is the time of earlier parts plus the played share of this
     * file, divided by totalDuration. For example part 2 with 1,800,000 ms parts, position 0.5 and
     * a total of 4,500,000 ms gives 2,700,000 / 4,500,000 = 0.6.
     */
    public final float getPositionFraction() {
        if (mediaPlayer == null) {
            return 0.0f;
        }

        if (isMultipart()) {
            // Assumes every earlier part lasts firstPartDuration.
            float progressed = ((currentPart - 1) * firstPartDuration);
            float durationCurrent = mediaPlayer.getLength();
            float current = mediaPlayer.getPosition() * durationCurrent;

            return (100F / (totalDuration / (progressed + current))) * 0.01F;
        }
        else {
            return mediaPlayer.getPosition();
        }
    }

    /**
     * Prefers the layout height, then the track height; an unknown height is reported as 1080 and
     * 2176 as 2160, so callers that divide by it never see 0. getVideoWidth maps 0 to 1920 and
     * 4096 to 3840 the same way.
     */
    @Override
    public final int getVideoHeight() {
        if (videoHeightFallback > 0) {
            return videoHeightFallback;
        }

        IMedia.VideoTrack track = mediaPlayer != null ? mediaPlayer.getCurrentVideoTrack() : null;
        int videoHeight = track != null ? track.height : 0;

        if (videoHeight == 0)
            videoHeight = 1080;
        else if (videoHeight == 2176)
            videoHeight = 2160;

        return videoHeight;
    }

    /**
     * Adds seconds/duration to toAdd twice, and its callers pass half the seconds with integer
     * division, so the net step is about seconds/duration. For example 30 s of 600 gives 15/600 =
     * 0.025 twice, so +0.05; 31 s also gives +0.05. A zero duration gives an infinite or NaN
     * float, which seekAt checks for.
     */
    public final float computePosition(float toAdd, int duration, int seconds) {
        float percentage = ((float) seconds) / duration;
        logVlc("Position: " + toAdd + " + Percentage " + percentage + "(Sec: " + seconds + "/Duration: " + duration + ")");
        toAdd += percentage;
        toAdd += percentage;
        return toAdd;
    }

    /**
     * Collects the media's tracks of one type in track index order; the result is empty when there
     * is no player or no media.
     */
    public final ArrayList<IMedia.Track> getTracksOfType(int type) {
        ArrayList<IMedia.Track> typeTracks = new ArrayList<>();

        if (mediaPlayer != null) {

            if (mediaPlayer.getMedia() != null) {
                for (int pos = 0; pos < mediaPlayer.getMedia().getTrackCount(); pos++) {
                    IMedia.Track track = mediaPlayer.getMedia().getTrack(pos);
                    if (track.type == type) {
                        typeTracks.add(track);
                    }
                }
            }
        }

        return typeTracks;
    }

    @Override
    public final ArrayList<DisplayModeInfo> getVideoTracks() {
        ArrayList<DisplayModeInfo> ar = new ArrayList<DisplayModeInfo>();

        if (mediaPlayer != null && mediaPlayer.getVideoTracks() != null) {
            for (MediaPlayer.TrackDescription track : mediaPlayer.getVideoTracks()) {
                String label = localizeVideoTrack(track.name);

                DisplayModeInfo oo = new DisplayModeInfo(track.id, label);

                ar.add(oo);
            }
        }

        return ar;
    }

    /**
     * Points mediaUrl at the requested part and reloads it through replaceMedia; the switching
     * flag stops stopMedia from announcing STOPPED during the change.
     */
    public final void switchMultipartFile(int position) {
        multipartSwitching = true;
        multipartPending = false;
        mediaUrl = getPartUrl(position);
        logInfo("Multipart: File switch: Pos: " + position + " URL: " + mediaUrl);
        replaceMedia();
    }

    @Override
    public final int getVideoWidth() {
        if (videoWidthFallback > 0) {
            return videoWidthFallback;
        }
        IMedia.VideoTrack track = mediaPlayer != null ? mediaPlayer.getCurrentVideoTrack() : null;
        int videoWidth = track != null ? track.width : 0;

        if (videoWidth == 0)
            videoWidth = 1920;
        else if (videoWidth == 4096)
            videoWidth = 3840;

        return videoWidth;
    }

    /**
     * Sets a 0 to 1 position. For split recordings it first maps the fraction onto the whole set:
     * with totalDuration 5,400,000, parts of 1,800,000 and position 0.5, progressed is 2,700,000
     * and the part is (int)1.5 + 1 = 2. If part 2 is loaded, the in-file position becomes 0.5;
     * otherwise that 0.5 goes to multipartPosition and the part is loaded. isFallback skips this
     * mapping.
     */
    public final void setMediaPosition(float position, boolean isFallback) {
        if (mediaPlayer != null) {
            logVlc("Position: Set movie position " + position);

            if (!isFallback && isMultipart()) {
                getMultipartDuration();

                // Without a known part length the target part can't be computed, so the request
                // waits in pendingPosition and no seek or event happens.
                if (firstPartDuration <= 0) {
                    // Wait until its ready
                    pendingPosition = position;
                    logInfo("Multipart: setPositionWhenCurrentLengthAvailable: " + position);
                    return;
                }

                // Part number is the whole number of part lengths already covered, plus one
                // because parts are counted from 1.
                float progressed = totalDuration * position;
                int partToUse = (int) (progressed * 1.0 / firstPartDuration) + 1;
                logInfo("Multipart: Pos to use: " + partToUse);

                if (partToUse == currentPart) {
                    int currentPosition = currentPart - 1;
                    multipartPosition = -1;
                    position = ((progressed * 1F) - (currentPosition * firstPartDuration)) / (firstPartDuration * 1F);
                    logInfo("Multipart: multiPartPositionToSet 2: " + position + " Progressed: " + progressed);
                }
                else {
                    currentPart = partToUse;
                    logInfo("Multipart: multiPartPositionToSet 1: " + multipartPosition);
                    multipartPosition = (100F / (firstPartDuration / ((progressed - ((currentPart - 1) * firstPartDuration))))) * 0.01F;
                    switchMultipartFile(currentPart);
                    return;
                }
            }

            // A full 1.0 is sent as 0, so the player restarts from the beginning instead of being
            // placed at the very end.
            if (position == 1.0)
                position = 0;

            mediaPlayer.setPosition(position);

            notifyEvent(PlayerEvent.MOVIEPOSITION_SET);

            // Clearing the last skip targets makes the next skip in seekAt start from the new real
            // position.
            lastBackPosition = -1;
            lastForwardPosition = -1;
        }
    }

    /**
     * Reloads mediaUrl on the existing player: clears per-media state (aspect, size, length, skip
     * targets), marks replacing, stops the current playback without going through stopMedia, so no
     * STOPPED event is sent and the vout stays attached, then builds a new Media with the same
     * options as startStream and plays it.
     */
    public final void replaceMedia() {
        logInfo("replaceMedia stop: true");

        aspectDenominator = 0;
        aspectNumerator = 0;
        lastBackPosition = -1;
        lastForwardPosition = -1;
        lastVideoLayout = null;
        mediaCodecNative = false;
        mediaStopped = false;
        multipartPending = false;
        knownLength = 0;
        knownWidth = 0;
        knownHeight = 0;

        replacing = true;
        notSeekable = false;

        if (mediaPlayer != null) {
            logInfo("replaceMedia");
            logInfo("replaceMedia stopping");
            mediaPlayer.stop();
            logInfo("replaceMedia stopping done");
        }
        else {
            initLibVlc();
        }

        // A missing or released LibVLC is reported and rebuilt; initLibVlc then also replaces
        // mediaPlayer with one bound to the new instance.
        if (libVlc == null || libVlc.isReleased()) {
            reportError("LibVLC is null or released");
            libVlc = null;
            initLibVlc();
        }

        // The URL placeholders are resolved on each load, so a reload picks up any changed values.
        Media media = new Media(libVlc, Uri.parse(resolveUrlPlaceholders()));
        media.setEventListener(mediaEventHandler);
        setMediaOptions(media);

        if (mediaPlayer != null) {
            mediaPlayer.setMedia(media);
            notifyEvent(PlayerEvent.PREPARING);

            Date existingDate = new Date();
            long existingMs = existingDate.getTime();

            // Releases this method's reference to the Media once the player has been given it,
            // before play starts.
            media.release();
            mediaPlayer.play();
        }
    }

    @Override
    public final int getVolumePercent() {
        return mediaPlayer != null ? mediaPlayer.getVolume() : 0;
    }

    /**
     * Adds decoder and per-media options to a Media before it is played. The local options list
     * only feeds the closing log line; settingsHardware records the mode used, 3 on the fast path,
     * for that log as well.
     */
    public final void setMediaOptions(Media media) {

        int customOptions = views.hardwareMode;
        int caching = views.bufferSize;
        boolean forceHardwareDecoding = views.forceHardwareDecoding;
        boolean fastDecoding = views.softwareDecoding;
        boolean chromecast = views.chromecast;
        boolean chromecastPassthrough = views.chromecastPassthrough;
        int steps = views.chromecastQuality; //chromecast-conversion-quality
        String title = views.title;

        HashMap extraOptions = DeviceInfo2.properties;

        final ArrayList<String> options = new ArrayList<>(10);

        int settingsHardware = 3;

        // The && binds tighter than ||, so the null guard covers only the first comparison; the
        // other two are still correct because equalsIgnoreCase with a null argument returns false.
        if (android.os.Build.MODEL != null && "AFTB".equalsIgnoreCase(android.os.Build.MODEL) || "AFTT".equalsIgnoreCase(android.os.Build.MODEL) ||  "AFTM".equalsIgnoreCase(android.os.Build.MODEL)) {
            // These Fire TV models use mode 3 instead of mode 2
            if (customOptions == 2)
                customOptions = 3;
        }

        // Fast decoding turns hardware decoding off with a fixed 3000 instead of the buffer
        // setting, and disables direct rendering for both the MediaCodec and OMX decoders.
        if (fastDecoding) {
            media.setHWDecoderEnabled(false, false, 3000);

            String mediacodecDrOption1 = ":no-mediacodec-dr";
            options.add(mediacodecDrOption1);
            media.addOption(mediacodecDrOption1);
            String omxDrOption2 = ":no-omxil-dr";
            options.add(omxDrOption2);
            media.addOption(omxDrOption2);
        }
        else {

            // Mode 3 disables hardware decoding, modes 1 and 2 enable and force it (mode 2 also
            // turns off direct rendering), modes 4 and 5 pin the OMX or MediaCodec decoder, and
            // mode 0 decides per device below; any other mode adds no decoder option.
            if (customOptions == 3) {
                options.addAll(media.setHWDecoderEnabled(false, false, caching));
            }
            else if (customOptions == 1) {
                options.addAll(media.setHWDecoderEnabled(true, true, caching));
            }
            else if (customOptions == 0) {

                // In automatic mode, AFT models or the force setting get forced hardware decoding;
                // other devices enable it unforced, naming the decoder from DeviceInfo2 when one
                // is returned.
                if ((Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("AFT"))) {
                    options.addAll(media.setHWDecoderEnabled(true, true, caching));
                }
                else {
                    if (forceHardwareDecoding) {
                        options.addAll(media.setHWDecoderEnabled(true, true, caching));
                    }
                    else {
                        if (DeviceInfo2.getDecoder() != null) {
                            options.addAll(media.setHWDecoderEnabled(true, false, caching, DeviceInfo2.getDecoder()));
                        }
                        else {
                            options.addAll(media.setHWDecoderEnabled(true, false, caching));
                        }

                    }
                }
            }
            else if (customOptions == 2) {
                options.addAll(media.setHWDecoderEnabled(true, true, caching));

                String mediacodecDrOption1 = ":no-mediacodec-dr";
                options.add(mediacodecDrOption1);
                media.addOption(mediacodecDrOption1);
                String omxDrOption2 = ":no-omxil-dr";
                options.add(omxDrOption2);
                media.addOption(omxDrOption2);
            }
            else if (customOptions == 4) {
                options.addAll(media.setHWDecoderEnabled(true, false, caching, HWDecoderUtil.Decoder.OMX));
            }
            else if (customOptions == 5) {
                options.addAll(media.setHWDecoderEnabled(true, false, caching, HWDecoderUtil.Decoder.MEDIACODEC));
            }

            settingsHardware = customOptions;
        }

        // Fast seeking is requested for every media regardless of decoder mode.
        options.add(":input-fast-seek");
        media.addOption(":input-fast-seek");

        if (chromecast) {
            options.add(":sout-chromecast-audio-passthrough=" + chromecastPassthrough);
            media.addOption(":sout-chromecast-audio-passthrough=" + chromecastPassthrough);

            options.add(":sout-chromecast-conversion-quality=" + steps);
            media.addOption(":sout-chromecast-conversion-quality=" + steps);
        }

        // Every "=" is removed from the title before it is embedded in the key=value option.
        if (title != null && title.length() > 0) {
            options.add(":meta-title=" + title.replace("=", ""));
            media.addOption(":meta-title=" + title.replace("=", ""));
        }

        Log.i("d", "VLC-MediaOptions: " + options.toString() + " SettingsHardware: " + settingsHardware);
    }

    /**
     * No player counts as ended, as do player states 6 and 7.
     */
    @Override
    public final boolean isEnded() {
        return mediaPlayer == null || (mediaPlayer.getPlayerState() == 6) || mediaPlayer.getPlayerState() == 7;
    }

    @Override
    public final void hideVideoView() {
        if(views != null && views.getSecondSurfaceView() != null)
            views.getSecondSurfaceView().setVisibility(View.GONE);
    }

    /**
     * Stores views, the context (weakly) and logging, clears the timeshift, recording and subtitle
     * flags, and builds LibVLC and the player. An incompatible CPU is only reported and creation
     * is still tried; exceptions are reported, not thrown, so mediaPlayer can stay null
     * afterwards.
     */
    @Override
    public final void initialize(Context context, PlayerViews views, LogSettings logSettings, boolean pipMode, boolean restart) {
        this.views = views;
        contextRef = new WeakReference<>(context);
        this.logSettings = logSettings;
        this.pipMode = pipMode;
        timeshiftMode = false;
        timeshiftActive = false;
        subtitlesMode = false;

        logVlc("initMediaPlayer VLC");

        try {
            if (!VLCUtil.hasCompatibleCPU(context)) {
                reportError("libVLC Incomaptible CPU");
            }
            initLibVlc();
            logVlc("libVLC version: " + LibVLC.version());
        }
        catch (Exception e) {
            reportError("libVLC Exception " + e.getMessage());
        }
    }

    @Override
    public final boolean isSeekable() {
        return !notSeekable;
    }

    @Override
    public final boolean isPrepared() {
        return prepared;
    }

    /**
     * Reports the customOptions field, which stopMedia also reads to decide whether to close the
     * session.
     */
    @Override
    public final boolean isActive() {
        return customOptions;
    }

    @Override
    public final boolean isBuffering() {
        return replacing;
    }

    @Override
    public final void activatePiP() {
        try {
            views.getSecondSurfaceView().setVisibility(View.VISIBLE);
            views.getSecondSurfaceView().setZOrderMediaOverlay(true);
            views.getSecondSurfaceView().getHolder().setFormat(PixelFormat.OPAQUE);
        } catch (Exception e) {
            reportError("Error in activatePiP " + e.getMessage());
        }
    }

    @Override
    public final boolean hasTeletext() {
        return getTeletextTrackId() != -1;
    }

    /**
     * Starts the current URL: makes sure a player exists, resets per-stream state, arranges the
     * surfaces, picks the audio output, attaches video and subtitle views, then creates the Media
     * with options and listeners. It either hands playback to a connected Cast device and returns,
     * or plays locally and updates the aspect ratio.
     */
    @Override
    public final void startStream() {

        logVlc("Create and start stream: " + resolveUrlPlaceholders());

        if (mediaPlayer == null) {
            initLibVlc();
        }

        knownLength = 0;
        lastVideoLayout = null;
        mediaCodecNative = false;
        notSeekable = false;

        // With a second surface view present, the net result is second view visible, subtitle view
        // gone and first surface view gone; the first view is briefly made visible and then hidden
        // again.
        if (views.getSecondSurfaceView() != null) {
            if (views.getSurfaceView() != null)
                views.getSurfaceView().setVisibility(View.VISIBLE);
            if (views.getSubtitleView() != null)
                views.getSubtitleView().setVisibility(View.GONE);

            views.getSecondSurfaceView().setVisibility(View.VISIBLE);
            if (views.getSurfaceView() != null)
                views.getSurfaceView().setVisibility(View.GONE);
        }

        // The first surface view is placed above the video with a transparent format because it is
        // used below as the subtitle view.
        SurfaceView sv = views.getSurfaceView();
        if (sv != null){
            sv.setZOrderMediaOverlay(true);
            sv.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

        // A null audio device setting counts as 0. Passthrough forces AudioTrack with digital
        // output, using the pcm device for choice 0; otherwise OpenSL ES is used only when
        // HWDecoderUtil reports it and every other result maps to AudioTrack. Choices 1 to 3 then
        // set the stereo, pcm or encoded device.
        int audioDeviceChoice = views.audioDevice != null ? views.audioDevice : 0;
        if (views.audioPassthrough) {
            mediaPlayer.setAudioOutput("android_audiotrack");
            mediaPlayer.setAudioDigitalOutputEnabled(true);

            if (audioDeviceChoice == 0)
                mediaPlayer.setAudioOutputDevice("pcm");
        }
        else {
            HashMap extraOptions = DeviceInfo2.properties;
            HWDecoderUtil.AudioOutput audioOutput = HWDecoderUtil.getAudioOutputFromDevice();
            int outputType;
            if (audioOutput != HWDecoderUtil.AudioOutput.AUDIOTRACK && audioOutput != HWDecoderUtil.AudioOutput.OPENSLES) {
                outputType = -1;
            }
            else if (audioOutput == HWDecoderUtil.AudioOutput.OPENSLES) {
                outputType = 1;
            }
            else {
                outputType = 0;
            }
            Log.i("Audio options", outputType == 1 ? "opensles_android" : "android_audiotrack");
            mediaPlayer.setAudioOutput(outputType == 1 ? "opensles_android" : "android_audiotrack");
        }
        if (audioDeviceChoice > 0) {
            if (audioDeviceChoice == 1) {
                boolean result = mediaPlayer.setAudioOutputDevice("stereo");
                logVlc("libVLC AudioDevice Stereo: " + result);
            }
            else if (audioDeviceChoice == 2) {
                boolean result = mediaPlayer.setAudioOutputDevice("pcm");
                logVlc("libVLC AudioDevice PCM: " + result);
            }
            else if (audioDeviceChoice == 3) {
                boolean result = mediaPlayer.setAudioOutputDevice("encoded");
                logVlc("libVLC AudioDevice Encoded: " + result);
            }
        }
        // Prevent any error in areViewsAttached
        try {
            if (mediaPlayer.getVLCVout().areViewsAttached()) {
                logVlc("libVLC DetachingViews");
                mediaPlayer.getVLCVout().detachViews();
            }
        }
        catch (Exception e) {
            logVlc("libVLC Exception in areViewsAttached");
        }
        // The vout callback is registered before any surface is set so onSurfacesCreated can be
        // delivered for this stream; stopMedia removes it.
        mediaPlayer.getVLCVout().addCallback(this);
        // Surface priority is the explicit videoSurface, then the Surface in views.surfaceRef when
        // there is no second surface view, then the second SurfaceView. A failed setVideoSurface
        // is retried once after attaching views, and a second failure is not caught.
        if (videoSurface != null) {
            try {
                logVlc("Using video surface");
                mediaPlayer.getVLCVout().setVideoSurface(videoSurface, null);
            }
            catch (Exception e) {
                logVlc("libVLC Exception in setVideoSurface");

                try {
                    if(!mediaPlayer.getVLCVout().areViewsAttached()) {
                        mediaPlayer.getVLCVout().attachViews(this);
                    }
                }
                catch (Exception e2) {
                    logVlc("libVLC Exception in setVideoSurface 2");
                }
                mediaPlayer.getVLCVout().setVideoSurface(videoSurface, null);
            }
        }
        else if (views.getSecondSurfaceView() == null) {
            // surfaceRef is read twice, so the Surface checked and the one passed can differ if
            // the reference is cleared in between.
            Reference surfaceRef = views.surfaceRef;
            if ((surfaceRef != null ? (Surface) surfaceRef.get() : null) != null) {
                logVlc("Using surfaceVLC");
                IVLCVout vlcVout = mediaPlayer.getVLCVout();
                Reference surfaceRef2 = views.surfaceRef;
                vlcVout.setVideoSurface(surfaceRef2 != null ? (Surface) surfaceRef2.get() : null, null);
            }
            else {
                logVlc("WARNING: Surface was empty");
            }
        }
        else {
            logVlc("Using surfaceViewVLC");
            mediaPlayer.getVLCVout().setVideoView(views.getSecondSurfaceView());
        }

        // libVLC draws subtitles onto the first surface view, separate from the video surface.
        if (views.getSurfaceView() != null) {
            mediaPlayer.getVLCVout().setSubtitlesView(views.getSurfaceView());
        }

        String streamUrl = resolveUrlPlaceholders();
        if (streamUrl != null) {
            Media media = new Media(libVlc, Uri.parse(streamUrl));

            media.setEventListener(mediaEventHandler);

            logInfo("Streaming: " + resolveUrlPlaceholders());

            setMediaOptions(media);

            // In timeshift and recording modes the vout views are not attached and no window size
            // is set, and after play the aspect update is skipped too.
            if (!timeshiftMode && !timeshiftActive) {
                try {
                    if(!mediaPlayer.getVLCVout().areViewsAttached()) {
                        mediaPlayer.getVLCVout().attachViews(this);
                    }
                }
                catch (Exception e2) {
                }
                mediaPlayer.getVLCVout().setWindowSize(views.windowWidth, views.windowHeight);
            }

            mediaPlayer.setMedia(media);
            mediaPlayer.setEventListener(playerEventHandler);

            media.release();

            notifyEvent(PlayerEvent.PREPARING);
            Date existingDate = new Date();
            long existingMs = existingDate.getTime();

            // With Cast enabled and a session connected, the device's friendly name is passed with
            // libVlc and this player to CastManager.scanDevices, and local play is skipped. Any
            // exception on the way, such as a missing session, is reported and playback falls back
            // to local.
            if (views.chromecast) {
                boolean connected = false;
                CastContext connnection = CastManager.getInstance(contextRef.get(), this).castContext;
                if (connnection != null) {
                    int sate = connnection.getCastState();

                    if (sate == CastState.CONNECTED) {
                        connected = true;
                    }
                }
                if (connected) {
                    try {
                        String str = CastManager.getInstance(contextRef.get(), this).castContext.getSessionManager().getCurrentCastSession().getCastDevice().getFriendlyName();
                        logVlc("Chromecast: Start player for device: " + str);
                        CastManager.getInstance(contextRef.get(), this).scanDevices(str, libVlc, this);
                        return;
                    }
                    catch (Exception e) {
                        reportError("Chromecast: Error starting player " + e.getMessage());
                    }
                }
            }

            // Reached when Cast is off, not connected or failed, so local playback always starts
            // unless the handoff succeeded.
            mediaPlayer.play();

            if (!timeshiftMode && !timeshiftActive) {
                updateAspectRatio();
            }
        }
    }

    @Override
    public final void logInfo(String string) {
        super.logInfo(getLogPrefix() + " " + string);
    }

    /**
     * Switches teletext by setting the TLX_ON or TLX_OFF custom property on libVlc and selecting
     * the teletext SPU track, or -1 to turn it off. It returns false only when there is no player;
     * a missing teletext track still returns true with track -1 selected.
     */
    @Override
    public final boolean setTeletextActive(boolean enable) {
        if (mediaPlayer != null) {

            if (enable) {
                logVlc("Teletext: Teletext enabled");

                libVlc.setCustomProperty("TLX_ON");
                mediaPlayer.setSpuTrack(getTeletextTrackId());
            }
            else {
                logVlc("Teletext: Teletext disabled");

                libVlc.setCustomProperty("TLX_OFF");
                mediaPlayer.setSpuTrack(-1);
            }

            teletextOn = enable;

            return true;
        }

        return false;
    }

    @Override
    public final void reportError(String string) {
        super.reportError(getLogPrefix() + " " + string);
    }

    /**
     * Only logs unless all is true; with all it releases LibVLC, drops the context and view
     * references, detaches the event listener, cleans up the player and nulls views, so initialize
     * must run again before any other use.
     */
    @Override
    public final void releaseMedia(boolean all) {
        logInfo("releaseMedia");

        if (libVlc != null && all) {
            logVlc("releaseMedia destroy libVLC");
            libVlc.release();
            libVlc = null;
        }

        if (all) {
            logVlc("releaseMedia destroy");
            contextRef = null;
            if (views != null) {
                views.surfaceViewRef = new WeakReference<>(null);
                views.subtitleViewRef = new WeakReference<>(null);
            }

            // The event listener is cleared before cleanUp so no further player events reach the
            // handler during teardown.
            final MediaPlayer mediaPlayer2 = mediaPlayer;
            if (mediaPlayer2 != null) {
                mediaPlayer2.setEventListener((MediaPlayer.EventListener) null);
                mediaPlayer.cleanUp();
                mediaPlayer = null;
            }
            views = null;
        }

        logVlc("releaseMedia finished");
    }

    /**
     * Computes the display aspect only when the sample aspect is known and notSeekable is true;
     * every other case gives 16:9. For example 720x576 with sample aspect 16:15 gives 720 × 16 /
     * 15 = 768, and 768 / 576 = 1.333.
     */
    @Override
    public final double getAspectRatio() {
        if(aspectNumerator != 0 && aspectDenominator != 0 && getVideoHeight() != 0 && getVideoWidth() != 0 && notSeekable) {
            double aspect;
            // A square sample aspect means plain width over height, e.g. 1920/1080 = 1.778.
            if(aspectDenominator == aspectNumerator) {
                aspect = getVideoWidth() / (double) getVideoHeight();
            }
            else {
                // A 1920x1080 frame with a non-square sample aspect is reported as exactly 16:9,
                // not scaled by the sample aspect.
                if(getVideoWidth() == 1920 && getVideoHeight() == 1080) {
                    return 16d / 9d;
                }
                else {
                    aspect = (getVideoWidth() * aspectNumerator / (double) aspectDenominator) / getVideoHeight();
                }
            }
            logVlc("ASPECT: Aspect Ratio: " + aspect);
            return aspect;
        }
        else {
            logVlc("ASPECT: Using custom aspect ratio");
        }

        // Also returned when the computed branch was skipped, which the log line above calls a
        // custom aspect.
        return 16.0 / 9.0;
    }

    /**
     * Cleans up only the player and leaves LibVLC, views and context in place, so initLibVlc can
     * build a new player on the same instance.
     */
    @Override
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setEventListener((MediaPlayer.EventListener) null);
            mediaPlayer.cleanUp();
        }
        mediaPlayer = null;
    }

    @Override
    public final long getAudioDelay() {
        return mediaPlayer != null ? mediaPlayer.getAudioDelay() : 0;
    }

    @Override
    public final void restartStream() {
        replaceMedia();
    }

    @Override
    public final Size getSurfaceSize() {
        return null;
    }

    @Override
    public final Integer getSelectedAudioId() {
        return mediaPlayer != null ? mediaPlayer.getAudioTrack() : -1;
    }

    /**
     * While the video is hidden, aspect updates are skipped so the collapsed view is not resized;
     * setVideoVisible(true) clears the flag and re-runs this.
     */
    @Override
    public final void updateAspectRatio() {
        logVlc("ASPECT: mediaCodecNative: " + mediaCodecNative);
        if(!layoutHidden) {
            super.updateAspectRatio();
        }
    }

    /**
     * Labels each libVLC audio track description with localizeAudioTrackName and pairs the
     * description at list index k with media audio track k-1; the first entry has no pair. Paired
     * tracks whose codec contains AC3 get " (AC3)" added. With no descriptions it returns a
     * disable entry (-1) and "Audio track 1" (0), which need a live context.
     */
    @Override
    public final ArrayList<DisplayModeInfo> getAudioTracks() {
        ArrayList<IMedia.Track> tracks = getTracksOfType(TYPE_AUDIO);

        ArrayList<DisplayModeInfo> tracks1 = new ArrayList<>();

        if (mediaPlayer != null && mediaPlayer.getAudioTracks() != null) {
            int pos = 0;
            for (MediaPlayer.TrackDescription track : mediaPlayer.getAudioTracks()) {

                String label = localizeAudioTrackName(track.name, mediaUrl);

                // For pos above 0 this means pos - 1 is a valid index into the media audio tracks.
                if (tracks.size() > pos - 1 && pos > 0) {
                    IMedia.AudioTrack track2 = (IMedia.AudioTrack) tracks.get(pos - 1);
                    if (track2 != null && track2.codec != null && track2.codec.toUpperCase().contains("AC3")) {
                        label = StringUtils.join(label, " (AC3)");
                    }
                }

                DisplayModeInfo oo = new DisplayModeInfo(track.id, label);

                tracks1.add(oo);
                pos++;
            }
        }

        if (tracks1.size() == 0) {
            tracks1.add(0, new DisplayModeInfo(-1, contextRef.get().getString(R.string.disable_audio)));
            tracks1.add(1, new DisplayModeInfo(0, contextRef.get().getString(R.string.audio_track) + " 1"));
        }

        return tracks1;
    }

    /**
     * Sets the libVLC window to the given size, resets any custom scale on the surface, then sets
     * aspect by aspectMode: 0 and 6 leave the source aspect, 4, 5 and 11 force 16:9, 4:3 and
     * 235:100, and 1 to 3 (or 8 when locked) use the view's own proportions. Scale 0 lets libVLC
     * fit the video to the window. Other modes only change the window size.
     */
    @Override
    public final void applyVideoSize(int width, int height) {

        logVlc("ASPECT: resizeSurfaceFrame: " + width + "/" + height);

        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null && surfaceView instanceof ScaledVideoView) {
            ((ScaledVideoView)surfaceView).setScaleFactor(1.0);
        }

        if (mediaPlayer != null) {

            logVlc("ASPECT: setWindowSize: " + width + "/" + height + " - " + getVideoWidth() + "/" + getVideoHeight());

            // The window size must match the view, because libVLC fits and crops against it.
            mediaPlayer.getVLCVout().setWindowSize(width, height);

            if (aspectMode == 0) {
                logVlc("ASPECT: VLC: ASPECT_RATIO_AUTO");
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0.0F);
            }
            else {
                // Unlocked modes 8 and 9 fall back to automatic aspect and return early, sending
                // the size event themselves.
                if (!isAspectLocked() && (aspectMode == 9 || aspectMode == 8)) {

                    logVlc("ASPECT: VLC: ASPECT_RATIO_AUTO");

                    mediaPlayer.setAspectRatio(null);
                    mediaPlayer.setScale(0.0F);
                    notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
                    return;
                }

                // Forces the video to the view's proportions, e.g. a 1920x1080 view gives
                // "1920:1080". Without a current video track it returns before the size event is
                // sent.
                if (aspectMode == 2 || aspectMode == 1 || aspectMode == 3 || (isAspectLocked() && aspectMode == 8)) {
                    IMedia.VideoTrack track = mediaPlayer.getCurrentVideoTrack();
                    if (track == null) {
                        return;
                    }

                    // Orientations 5 and 6 swap the view dimensions in the ratio.
                    int orientation = track.orientation;
                    boolean inverted = orientation == 5 || orientation == 6;

                    mediaPlayer.setScale(0.0F);
                    String resolution = "";

                    if (inverted == false) {
                        resolution = resolution + getViewWidth() + ":" + getViewHeight();
                    }
                    else {
                        resolution = resolution + getViewHeight() + ":" + getViewWidth();
                    }

                    logVlc("ASPECT: calculated: " + resolution);
                    mediaPlayer.setAspectRatio(resolution);
                }
                else if (aspectMode == 4) {
                    logVlc("ASPECT: VLC: 16:9");

                    mediaPlayer.setAspectRatio("16:9");
                    mediaPlayer.setScale(0.0F);
                }
                else if (aspectMode == 5) {
                    logVlc("ASPECT: VLC: 4:3");
                    mediaPlayer.setAspectRatio("4:3");
                    mediaPlayer.setScale(0.0F);
                }
                else if (aspectMode == 11) {
                    logVlc("ASPECT: VLC: 21:9");
                    // The 21:9 mode is sent as 235:100, the wider cinema ratio.
                    mediaPlayer.setAspectRatio("235:100");
                    mediaPlayer.setScale(0.0F);
                }
                else if (aspectMode == 6) {
                    logVlc("ASPECT: VLC: Original");
                    mediaPlayer.setAspectRatio(null);
                    mediaPlayer.setScale(0.0F);
                }
            }
        }

        notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    @Override
    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying() && !replacing;
    }

    /**
     * Computes the horizontal and vertical scale from view and video size and applies them; both
     * branches compute the same values. For example a 1920x1080 view and 720x576 video give vw
     * 2.667 and ar 1.875.
     */
    @Override
    public final void applyAutoSize() {
        double ar;
        double vw;

        if (mediaCodecNative) {
            ar = (1.0 * getViewHeight()) / (1.0 * getVideoHeight());
            vw = (1.0 * getViewWidth()) / (1.0 * getVideoWidth());
        }
        else {
            vw = (1.0 * getViewWidth()) / (1.0 * getVideoWidth());
            ar = (1.0 * getViewHeight()) / (1.0 * getVideoHeight());
        }

        applyCustomAspect(getVideoWidth(), getVideoHeight(), vw, ar);
    }

    @Override
    public final int getBufferSize() {
        return views.bufferSize;
    }

    /**
     * Scales the video to fill the view. With a native MediaCodec layout, the surface is sized to
     * the video and centered, and the scale factors are stored on a ScaledVideoView. Otherwise the
     * window is set to the view size and libVLC is scaled by the larger factor, cropping the other
     * axis, and the size event is sent either way.
     */
    @Override
    public final void applyCustomAspect(int videoWidth, int videoHeight, double vw, double ar) {
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView == null || mediaPlayer == null) {
            return;
        }

        logVlc("ASPECT: Surface Fit Screen");

        // This branch leaves libVLC's scale untouched and resizes the Android view instead.
        if (mediaCodecNative) {

            logVlc("ASPECT: MediaCodecNative setWindowSize new: ScaleFactor" + ar + "/" + ar + " " + videoWidth + "/" + videoHeight + " - " + getVideoWidth() + "/" + getVideoHeight() + " - " + getViewWidth() + "/" + getViewHeight());

            if (surfaceView instanceof ScaledVideoView) {
                ((ScaledVideoView)surfaceView).scaleFactor = Math.max(vw, ar);
                ((ScaledVideoView)surfaceView).scaleX = vw;
                ((ScaledVideoView)surfaceView).scaleY = ar;
            }

            RelativeLayout.LayoutParams surfaceLayout = new RelativeLayout.LayoutParams(videoWidth, videoHeight);

            surfaceLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            surfaceLayout.width = videoWidth;
            surfaceLayout.height = videoHeight;

            surfaceView.setLayoutParams(surfaceLayout);
        }
        else {
            if (surfaceView instanceof ScaledVideoView) {
                ((ScaledVideoView)getSurfaceView()).setScaleFactor(1.0);
            }

            // The window size is taken from the view, not the video, so the libVLC scale below is
            // relative to the screen area.
            int width = getViewWidth();
            int height = getViewHeight();

            logVlc("ASPECT: setWindowSize new: " + width + "/" + height + " - " + width + "/" + height + " - " + getViewWidth() + "/" + getViewHeight());

            mediaPlayer.getVLCVout().setWindowSize(width, height);

            logVlc("ASPECT: scaleFactor h: " + vw + " / v: " + ar + " ");

            // A locked 720x576 source is scaled by the vertical factor only, so it fits the height
            // without cropping; e.g. 1.875 instead of 2.667 for a 1920x1080 view.
            if (isAspectLocked() && getVideoWidth() == 720 && getVideoHeight() == 576) {
                mediaPlayer.setScale((float) ar);
            }
            else {
                mediaPlayer.setScale((float) Math.max(vw, ar));
            }


            mediaPlayer.setAspectRatio(null);
        }

        notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    @Override
    public final int getAudioTrackIndex() {
        return mediaPlayer != null ? mediaPlayer.getAudioTrack() : -1;
    }

    @Override
    public final String getAudioTrackName() {

        int id = getAudioTrackIndex();

        ArrayList<DisplayModeInfo> audioTracks = getAudioTracks();
        for (DisplayModeInfo audioTrack : audioTracks) {
            if (audioTrack != null && audioTrack.modeId == id) {
                return audioTrack.label;
            }
        }

        return null;
    }

    /**
     * Seeks to an absolute second using programId as the duration in seconds, starting from 0. For
     * example 300 s of 3600 gives 150/3600 added twice, so 0.0833, then setMediaPosition applies
     * the multipart mapping.
     */
    @Override
    public final void seekToSeconds(int seconds) {
        logVlc("Position: Seek to " + seconds);

        if (mediaPlayer != null) {
            // seconds/2 is integer division; computePosition adds the share twice to restore the
            // full step.
            float position = computePosition(0, programId, seconds / 2);
            setMediaPosition(position, false);
        }
    }

    @Override
    public final int getSubtitleTrackIndex() {
        return mediaPlayer != null ? mediaPlayer.getSpuTrack() : -1;
    }

    @Override
    public final void setAudioDelay(long delay) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioDelay(delay);
        }
    }

    /**
     * Frame rate is the track's numerator over denominator as a float division, so a zero
     * denominator gives infinity or NaN instead of an exception.
     */
    @Override
    public final float getFrameRate() {
        IMedia.VideoTrack track = mediaPlayer != null ? mediaPlayer.getCurrentVideoTrack() : null;
        return track != null ? ((float) track.frameRateNum / track.frameRateDen) : 0;
    }

    @Override
    public final boolean selectAudioTrack(int id) {
        boolean result = mediaPlayer != null && mediaPlayer.setAudioTrack(id);
        logInfo("Setting audio track " + id + ": " + result);
        return result;
    }

    /**
     * Receives each decoded layout, stores sample aspect and size, and normalizes sizes: 4096x2176
     * becomes 3840x2160, 1920x1088 becomes 1080 high unless keepOriginalHeight is set, and 544,
     * 640, 720 or 768 wide by 576 in auto mode becomes 1920x1080 unless the sample aspect is 1:1
     * with the new hardware decoder. SIZE_CHANGED is sent on each non-empty layout, and
     * updateAspectRatio runs only when the layout key changes.
     */
    @Override
    public final void onNewVideoLayout(IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        logVlc("ASPECT: onNewVideoLayout");

        // Computed before the empty-size return, so a 0x0 layout also switches applyCustomAspect
        // back to the libVLC scale branch.
        mediaCodecNative = width * height != 0;

        if (width == 0 || height == 0) {
            return;
        }

        aspectNumerator = sarNum;
        aspectDenominator = sarDen;
        videoWidthFallback = width;
        videoHeightFallback = height;

        // The local width and height are changed too, so the layout key below uses the adjusted
        // size.
        if (width == 4096 && height == 2176) {
            videoWidthFallback = 3840;
            width = 3840;
            height = 2160;
            videoHeightFallback = 2160;
            logVlc("ASPECT: Workaround. Keeping width 3840 and height 2160");
        }

        if (videoWidthFallback == 1920 && videoHeightFallback == 1088 && !views.keepOriginalHeight) {
            videoHeightFallback = 1080;
            logVlc("ASPECT: Fire TV workaround. Setting height to 1080");
            height = 1080;
        }

        // Square pixels with the new hardware decoder keep the SD size; in every other auto-mode
        // case the SD frame is reported as 1920x1080, which getAspectRatio then gives as 16:9.
        if (((videoWidthFallback == 544 && videoHeightFallback == 576) || (videoWidthFallback == 768 && videoHeightFallback == 576) || (videoWidthFallback == 720 && videoHeightFallback == 576) || (videoWidthFallback == 640 && videoHeightFallback == 576)) && aspectMode == 0) {

            if ((sarNum == 1 && sarDen == 1) && views.newHardwareDecoder) {
                logVlc("ASPECT: 4:3");
            }
            else {
                videoHeightFallback = 1080;
                videoWidthFallback = 1920;
                logVlc("ASPECT: 16:9");
                width = 1920;
                height = 1080;
            }
        }

        // Only the first layout after replaceMedia fills the known size, so getResolution keeps
        // showing it when later layouts differ.
        if (knownWidth == 0 && knownHeight == 0) {
            knownWidth = videoWidthFallback;
            knownHeight = videoHeightFallback;
        }

        notifyEvent(PlayerEvent.SIZE_CHANGED);

        // For example 1920, 1080 with sample aspect 1:1 gives "1920108011"; repeated identical
        // layouts skip the resize.
        if (lastVideoLayout == null || !lastVideoLayout.equals(width + "" + height + "" + sarNum + "" + sarDen)) {

            logVlc("ASPECT: onNewVideoLayout " + sarNum + "/" + sarDen + "/" + width + "/" + height + "/" + visibleWidth + "/" + visibleHeight);

            lastVideoLayout = width + "" + height + "" + sarNum + "" + sarDen;

            logVlc("ASPECT: Resize");
            updateAspectRatio();
        }

    }

    @Override
    public final void onSurfacesCreated(IVLCVout ivlcVout) {
        logInfo("onSurfacesCreated");
    }

    @Override
    public final void onSurfacesDestroyed(IVLCVout ivlcVout) {
        logInfo("onSurfacesDestroyed()");
        if (mediaPlayer != null && mediaPlayer.getVideoTracksCount() > 0 && mediaPlayer.isPlaying()
                && mediaPlayer.getVLCVout().areViewsAttached()) {
        }
    }

    /**
     * The PAUSED event, and PLAYING_AFTER_PAUSE in play, are sent even when there is no player.
     */
    @Override
    public final void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        notifyEvent(PlayerEvent.PAUSED);
    }

    @Override
    public final void play() {
        if (mediaPlayer != null) {
            mediaPlayer.play();
        }
        notifyEvent(PlayerEvent.PLAYING_AFTER_PAUSE);
    }

    @Override
    public final long getDuration() {
        return getDurationSeconds(false);
    }

    @Override
    public final float getPosition() {
        return mediaPlayer != null ? getPositionFraction() : 0.0F;
    }

    /**
     * Only the fraction is used; the absolute position argument is ignored, and setMediaPosition
     * applies the multipart mapping.
     */
    @Override
    public final void restorePosition(long position, float fraction) {
        setMediaPosition(fraction, false);
    }

    /**
     * Returns the played time in whole seconds, as the position fraction times the duration in
     * seconds. For example 0.25 of 3600 gives 900; a result of 0 or less, or an unknown duration,
     * returns 0.
     */
    @Override
    public final int getCurrentTime() {
        if (mediaPlayer != null && getDurationSeconds(false) > 0) {

            float duration_s = (float) getDurationSeconds(false);

            // Despite the variable name, the value is in seconds because getDurationSeconds
            // returns seconds.
            int ms = (int) (getPositionFraction() * duration_s);

            if (ms > 0)
                return ms;

        }
        return 0;
    }

    @Override
    public final void setPlaybackRate(float rate) {
        if (mediaPlayer != null) {
            mediaPlayer.setRate(rate);
        }
    }

    /**
     * Time-based seeking is a no-op; seekAt, seekToSeconds and setMediaPosition do the seeking
     * here.
     */
    @Override
    public final void seekTo(long position) {
        logVlc("seekTo: do not use " + position);
    }

    @Override
    public final void setAudioAttributes(AudioAttributes androidAudioAttr, boolean vlcHelper) {
    }

    @Override
    public final String getName() {
        return "VLC";
    }

    /**
     * Selects the SPU track, then looks the id up in getSubtitleTracks. A label containing "2.0"
     * turns teletext off if it was on and sends TELETEXT_SUBTITLES_ENABLED; any other label sends
     * DISABLED. Synthetic DVB copies (≤ -100000) are reported but still passed to libVLC, and any
     * exception returns false.
     */
    @Override
    public final boolean selectSubtitleTrack(int id) {
        if (id <= -100000) {
            reportError("Subtitles: setSubtitleTrack should not happen for this id " + id);
        }

        try {
            boolean result = mediaPlayer != null && mediaPlayer.setSpuTrack(id);

            logInfo("Setting subtitle track " + id + ": " + result);

            // The match is a plain substring test on the label, so any label containing "2.0"
            // counts.
            String audio = "2.0";

            boolean mpeg2 = false;
            for (DisplayModeInfo track : getSubtitleTracks()) {
                if (track.modeId == id) {
                    mpeg2 = track.label.contains(audio);
                    break;
                }
            }

            if (mpeg2) {
                if (teletextOn) {
                    libVlc.setCustomProperty("TLX_OFF");
                    teletextOn = false;
                }
                notifyEvent(PlayerEvent.TELETEXT_SUBTITLES_ENABLED);
            }
            else {
                notifyEvent(PlayerEvent.TELETEXT_SUBTITLES_DISABLED);
            }

            return result;
        }
        catch (Exception err) {
            reportError("ERROR " + err.getMessage());
        }

        return false;
    }

    @Override
    public final float getPlaybackSpeed() {
        return mediaPlayer != null ? mediaPlayer.getRate() : 1.0f;
    }

    @Override
    public final void setSurface(Surface sx) {
        videoSurface = sx;
    }

    @Override
    public final String getState() {
        final StringBuilder sb = new StringBuilder().append("VLC: ");
        return sb.append(mediaPlayer != null ? (Object) Integer.valueOf(mediaPlayer.getPlayerState()) : "").toString();
    }

    /**
     * The level is remembered even without a player, with volumeSet marking that one was chosen.
     */
    @Override
    public final void setVolumeLevel(int volume) {
        volumeSet = true;
        volumeLevel = volume;

        if (mediaPlayer != null) {
            logVlc("Setting audio volume (1) to: " + volume);
            mediaPlayer.setVolume(volume);
        }
    }

    @Override
    public final void showVideoView() {
        if(views != null && views.getSecondSurfaceView() != null)
            views.getSecondSurfaceView().setVisibility(View.VISIBLE);
    }

    /**
     * Hiding sets layoutHidden and zeroes the existing layout params of the second surface view in
     * place; showing clears the flag and re-runs updateAspectRatio to size it again. Nothing
     * happens without a second surface view.
     */
    @Override
    public final void setVideoVisible(boolean visible) {
        if (views.getSecondSurfaceView() != null) {
            if (visible) {
                layoutHidden = false;
                updateAspectRatio();
            }
            else {
                layoutHidden = true;
                views.getSecondSurfaceView().getLayoutParams().width = 0;
                views.getSecondSurfaceView().getLayoutParams().height = 0;

                RelativeLayout.LayoutParams surfaceLayout = new RelativeLayout.LayoutParams(0, 0);
                surfaceLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            }
        }
    }

    @Override
    public final Integer getSelectedSubtitleId() {
        return mediaPlayer != null ? mediaPlayer.getSpuTrack() : -1;
    }

    /**
     * Skips relative to the current position. Split recordings cross into the previous part
     * (resuming at 0.9) or the next existing part when the target leaves 0 to 1. Otherwise
     * duration selects a time-based seek in ms; without it a fraction seek is used, with quick
     * repeated skips stacking on the previous target.
     */
    @Override
    public final void seekAt(int seconds, boolean duration, long lastUpdate) {

        if (mediaPlayer != null) {
            logInfo("Position: Skip seconds " + seconds + " Current: " + mediaPlayer.getPosition());

            // The current file's own duration is used, not the multipart total, because the
            // fraction is relative to the loaded file.
            int durationSeconds = (int) getDurationSeconds(true);
            float currentPosition = mediaPlayer.getPosition();

            float position = computePosition(currentPosition, durationSeconds, seconds / 2);

            // Stepping back past the start of a later part loads the previous one;
            // multipartPosition is set to 0.9 before the switch so it is ready when the part
            // loads.
            if (isMultipart() && seconds < 0 && position <= 0 && currentPart > 1) {
                // Resume near the end of the previous part
                multipartPosition = 0.9F;
                switchMultipartFile(--currentPart);
                replaceMedia();
            }
            else if (isMultipart() && seconds > 0 && position >= 1 && new File(getPartUrl(currentPart + 1).replace("file://", "")).exists()) {
                // A forward skip past the end moves to the next part only if that part file
                // exists; otherwise the normal seek below runs.
                switchMultipartFile(++currentPart);
            }
            else {

                // Time-based path: the target is current time plus seconds, clamped to 0 below and
                // to 3000 ms before the length above. For example time 60,000 with +30 s gives
                // 90,000, and a length of 80,000 clamps it to 77,000.
                if (duration == true) {

                    long lengthCurrent = getDurationSeconds(true) * 1000;
                    long lengthCurrentFile = lengthCurrent;

                    // A non-zero lastUpdate replaces the length with the ms elapsed since that
                    // moment, so a growing recording is bounded by what has been written so far.
                    if (lastUpdate != 0) {
                        Date existingDate = new Date();
                        long existingMs = existingDate.getTime();
                        lengthCurrentFile = existingMs - lastUpdate;
                        logVlc("Position: -> Duration: " + lengthCurrentFile);
                    }

                    logVlc("Position: Setting position by time Current time: " + mediaPlayer.getTime() + " -> Length: " + mediaPlayer.getLength() + " -> Duration: " + lengthCurrentFile);
                    long toadd = ((seconds * 1000L) + mediaPlayer.getTime());
                    if (toadd >= 0) {

                        if (toadd >= lengthCurrentFile) {
                            logVlc("Position: Setting position by time Fallback: " + toadd + "/" + lengthCurrentFile);
                            toadd = lengthCurrentFile - 3000;
                        }
                    }
                    else {
                        toadd = 0;
                    }
                    // Forward skips within the last 3000 ms are dropped instead of jumping
                    // backwards to the clamped target.
                    if (mediaPlayer.getTime() > lengthCurrentFile - 3000 && seconds > 0) {
                        logVlc("Position: Skipping position");
                    }
                    else {
                        logVlc("Position: Setting position by time Time to set: " + toadd);
                        mediaPlayer.setTime(toadd);

                        logVlc("Position: Setting position by time done " + mediaPlayer.getTime());
                    }
                }
                else {

                    // Repeated skips within 2000 ms build on the previous target when the player
                    // lags behind it. For example, after a +30 s skip to 0.15 of 600 s, if the
                    // player still reports 0.08 the next skip computes 0.13; because 0.15 is
                    // greater, it recomputes from 0.15 and goes to 0.20.
                    if (seconds > 0) {
                        // The infinity check after recomputing catches a zero duration, and then
                        // both skip targets are reset without seeking.
                        if (lastForwardPosition != -1 && lastForwardPosition > position && StringUtils.now() - lastSeekTime < 2000) {
                            durationSeconds = (int) getDurationSeconds(true);
                            position = computePosition(lastForwardPosition, durationSeconds, seconds / 2);
                            if (Float.isInfinite(position)) {
                                lastBackPosition = -1;
                                lastForwardPosition = -1;
                                return;
                            }
                            logVlc("Position: Skip seconds fallback+" + position);
                        }

                        lastForwardPosition = position;
                        lastBackPosition = -1;
                    }
                    else {
                        // Backward skips stack the same way, using the last backward target when
                        // it is below the newly computed position.
                        if (lastBackPosition != -1 && lastBackPosition < position && !Float.isInfinite(position) && StringUtils.now() - lastSeekTime < 2000) {
                            durationSeconds = (int) getDurationSeconds(true);
                            position = computePosition(lastBackPosition, durationSeconds, seconds / 2);

                            if (Float.isInfinite(position)) {
                                lastBackPosition = -1;
                                lastForwardPosition = -1;
                                return;
                            }
                            logVlc("Position: Skip seconds fallback-" + position);
                        }

                        lastBackPosition = position;
                        lastForwardPosition = -1;
                    }

                    // Negative targets are clamped to 0; there is no upper clamp here, since
                    // overshooting forward is handled by the part switch or by libVLC.
                    if (position != Double.POSITIVE_INFINITY) {
                        if (position < 0)
                            position = 0;

                        logVlc("Position: Setting position " + position);
                        mediaPlayer.setPosition(position);
                        logVlc("Position: Setting position done " + mediaPlayer.getPosition());
                        notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
                    }
                }
            }
        }

        // Updated on every call, even without a player, which starts the 2000 ms window that
        // decides whether the next skip stacks.
        lastSeekTime = StringUtils.now();
    }
}
