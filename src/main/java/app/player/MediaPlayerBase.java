/*
 * Shared base for the app's playback backends: it holds the playback state that subclasses and
 * tasks read and write, such as URLs, mode flags, the video size and the view config, and builds
 * common logic on abstract hooks each subclass supplies. A URL enters through playUrl and
 * prepareMediaUrl, which either start an async M3U build into the shared buffer or trim the URL
 * for direct play. stopMedia saves the position first and then stops either inline or through a
 * StopTask. The localize methods turn backend track names into display labels, and
 * findPreferredTrackId picks a default track from those labels. setVideoSize drives
 * updateAspectRatio, which lays out the surface and calls back into the subclass, while
 * notifyPlayerEvent maps events by mode before forwarding them.
 */
package app.player;

import android.content.Context;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;

import app.exo.ExoMediaPlayer;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import tasks.StopTask;
import vlc.playback.VlcPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * Implements the media3 Player interface; concrete backends extend it and supply the abstract
 * hooks declared at the end, which every shared method here relies on.
 */
public abstract class MediaPlayerBase implements Player {

    /**
     * Static and so shared by all player instances: saveMoviePosition stores the last Float
     * position here, keyed by the resolved media URL, so a value outlives the player that saved
     * it.
     */
    public static final HashMap positions = new HashMap<String, Float>();
    /**
     * Playlist buffer that BuildM3UAsyncTask fills; prepareMediaUrl empties its entries and clears
     * its finished flag unless forceIdx2 is set.
     */
    public final FilterDialog buffer;
    /**
     * Sink for info, errors, progress and player events; every call site checks it for null first,
     * so a null value turns all of these into no-ops.
     */
    public LogSettings logSettings;
    public boolean subtitlesMode;
    /**
     * Aspect mode read by updateAspectRatio: 0 selects the default fit, 1 to 13 select the switch
     * cases, and any other value falls to the switch's default case.
     */
    public int aspectMode = 0;
    /**
     * Either this flag or timeshiftActive makes notifyPlayerEvent forward every event unchanged,
     * ahead of the PiP and subtitles mappings.
     */
    public boolean timeshiftMode;
    /**
     * Screen size, override width, the recording flag and other view settings that the sizing and
     * multipart checks read; it must be set before those methods run.
     */
    public PlayerViews views;
    public int sourceType;
    public String lastMediaUrl;
    /**
     * Stays null until setVideoSize runs; while it is null, getViewWidth and getViewHeight fall
     * back to the screen dimensions in views.
     */
    public Integer videoWidth;
    public Integer videoHeight;
    public boolean seekable;
    public int programId;
    public String playlistUrl;
    public String mediaUrl;
    /**
     * The non-Exo branch of stopMedia only starts a new stop while this is null, and its sync wait
     * ends early once the field is null again.
     */
    public StopTask stopTask;
    public String baseUrl;
    /**
     * In PiP, updateAspectRatio skips layout and passes the view size to the subclass, and
     * notifyPlayerEvent forwards only the PiP variants of a few events.
     */
    public boolean pipMode;
    public WeakReference<Context> contextRef;
    public String portSuffix;
    public boolean timeshiftActive;
    /**
     * Set by ERROR and cleared by PLAYING; while it is set, notifyPlayerEvent returns early on
     * STOPPED.
     */
    public boolean wasPlaying;
    /**
     * Only the latest playlist build is kept: prepareMediaUrl cancels the previous task before it
     * starts a new one.
     */
    public BuildM3UAsyncTask playlistTask;
    public ProgramInfo channelInfo;

    /**
     * Only the playlist buffer is created here; contextRef, views and logSettings stay null until
     * they are assigned, and the methods that read them need them set first.
     */
    public MediaPlayerBase(PlayerActivity activity) {
        this.buffer = new FilterDialog();

        if (activity != null) {
            // The reference is created but not kept
            new WeakReference<>(activity);
        }
    }

    /**
     * Builds a pool with one core thread, at most two threads and a fair queue of two slots.
     * allowCoreThreadTimeOut lets even the core thread exit after keepAlive, so each pool that is
     * made for a single task frees its thread about a minute after that task ends.
     */
    static ThreadPoolExecutor newTaskExecutor(long keepAlive, TimeUnit unit) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, keepAlive, unit, new ArrayBlockingQueue<>(2, true));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Case-insensitive substring check against two fixed fragments; null gives false.
     * localizeAudioTrackName passes it a media URL, not a channel name.
     */
    public static boolean isZdfChannel(String channelName) {
        return channelName != null && (channelName.toLowerCase().contains("zdf") || channelName.toLowerCase().contains("3sat"));
    }

    /**
     * Case-insensitive substring match against each fragment, stopping at the first hit; a null
     * name or an empty list gives false. For example "Deutsch AC3" with ["german", "deutsch"] is
     * true.
     */
    public static boolean containsAnyName(String name, ArrayList<String> names) {
        for (String n : names) {
            if (name != null && name.toLowerCase().contains(n.toLowerCase()))
                return true;
        }

        return false;
    }

    /**
     * Returns null unchanged. The ExoMediaPlayer branch maps bracketed language tags and format
     * tags. The other branch maps English words to resources, turns brackets into parentheses and
     * trims leftover markers, so the steps must keep this order.
     */
    public final String localizeSubtitleLabel(String name) {
        if (name != null) {
            if (this instanceof ExoMediaPlayer) {
                name = localizeAudioTag(name);
                // A label containing this tag is replaced as a whole, so any language text already
                // in it is dropped.
                if (name.contains("(cea-608)"))
                    name = contextRef.get().getString(R.string.teletext_subtitles);
                name = name.replace("(dvbsubs)", "DVB");
                // Joins a dash to a following parenthesis, so "Name - (x)" becomes "Name (x)".
                name = name.replace("- (", "(");
                name = name.replace("(id3)", contextRef.get().getString(R.string.subtitles));
            } else {
                name = name.replace("subtitles", contextRef.get().getString(R.string.subtitles));
                name = name.replace("hearing impaired", "SDH");
                name = name.replace("Disable", contextRef.get().getString(R.string.disable_subtitles));
                name = name.replace("German", contextRef.get().getString(R.string.audio_german));
                name = name.replace("English", contextRef.get().getString(R.string.audio_english));
                name = name.replace("French", contextRef.get().getString(R.string.audio_french));
                name = name.replace("Portuguese", contextRef.get().getString(R.string.audio_portuguese));
                name = name.replace("Polish", contextRef.get().getString(R.string.audio_polish));
                // Brackets become parentheses here so that the "(???)" removal below also catches
                // the "[???]" form.
                name = name.replace("[", "(");
                name = name.replace("]", ")");
                // strip unknown-language markers
                name = name.replace("(???)", "");
                // A second pass removes bare markers that had no parentheses around them.
                name = name.replace("???", "");

                // Drops the trailing dash and the character before it: for "Deutsch - " the
                // trimmed text ends with "-", lastIndexOf gives 8, and substring(0, 7) yields
                // "Deutsch".
                if (name.trim().endsWith("-")) {
                    name = name.substring(0, name.lastIndexOf("-") - 1);
                }

                // Keeps only the text from the last dash onward, so "Teletext - 150" becomes the
                // localized teletext label followed by " - 150".
                if (name.contains("Teletext")) {
                    if (name.contains("-"))
                        name = contextRef.get().getString(R.string.teletext_subtitles) + " " + name.substring(name.lastIndexOf("-"));
                    else
                        name = contextRef.get().getString(R.string.teletext_subtitles);
                }

                // Runs again at the end so that joins produced by the earlier substitutions are
                // collapsed too.
                name = name.replace("- (", "(");
            }
        }
        return name;
    }

    /**
     * The position is saved before any stop step, so getPosition still reads the playback state
     * before release.
     */
    public final void stopMedia(boolean releaseMedia, boolean sync, boolean waitForRelease) {
        saveMoviePosition();
        if (this instanceof ExoMediaPlayer) {
            // The ExoMediaPlayer path expects the main looper; off that thread it only reports an
            // error and then carries on.
            if (Looper.myLooper() != Looper.getMainLooper())
                reportError("stopMediaAsync for ExoPlayer not in UI thread");

            setVideoVisible(false);

            if (releaseMedia) {
                releaseMedia(true);
            }

            // The ExoMediaPlayer stop runs inline, so RELEASE_COMPLETE is sent at once, even when
            // releaseMedia is false.
            notifyPlayerEvent(PlayerEvent.RELEASE_COMPLETE);
        } else {
            // For other backends, a call made while a stop is still pending does nothing at all,
            // including the release.
            if (stopTask == null) {
                stopTask = new StopTask(this);
                stopTask.executeOnExecutor(newTaskExecutor(1, TimeUnit.MINUTES));

                if (sync) {
                    // The sync wait polls up to 30 times at 100 ms, about 3 seconds, and swallows
                    // interrupts. Release follows even when the wait times out, and without sync
                    // nothing is released here.
                    int maxCounter = 30;
                    while (stopTask != null && maxCounter > 0) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        maxCounter--;
                    }

                    if (releaseMedia) {
                        releaseMedia(waitForRelease);
                    }
                }
            }
        }
    }

    /**
     * The ExoMediaPlayer branch only maps bracketed language tags; the other branch replaces the
     * words "Track" and "Disable" with resource strings. Null returns null.
     */
    public final String localizeVideoTrack(String name) {
        if (name != null) {
            if (this instanceof ExoMediaPlayer) {
                name = localizeAudioTag(name);
            } else {
                name = name.replace("Track", contextRef.get().getString(R.string.video_track));
                name = name.replace("Disable", contextRef.get().getString(R.string.disable_video));
            }
        }
        return name;
    }

    /**
     * Three fragments are matched on the lower-cased label, while the two resource strings are
     * matched case-sensitively. The name must be non-null, and contextRef must hold a live
     * Context.
     */
    public final boolean isAudioImpaired(String name) {
        return (name.toLowerCase().contains("nar") || name.toLowerCase().contains("impaired") || name.toLowerCase().contains("audio description") || name.contains(contextRef.get().getString(R.string.audio_impaired)) || name.contains(contextRef.get().getString(R.string.audio_clear_voice)));
    }

    /**
     * Compares width and height from videoWidth and videoHeight once they are set, else from the
     * screen; updateAspectRatio uses it to gate modes 8 and 9.
     */
    public final boolean isAspectLocked() {
        return getViewWidth() > getViewHeight();
    }

    public final boolean isMultipart() {
        return views.recording && mediaUrl != null && mediaUrl.startsWith("file://") && !getPartUrl(2).equals(baseUrl) && new File(getPartUrl(2).replace("file://", "")).exists();
    }

    public void logInfo(String message) {
        if (logSettings != null) {
            logSettings.logInfo(message);
        }
    }

    /**
     * Nothing is logged or forwarded when logSettings is null. The log prefix is chosen by the
     * first flag that is set, in the order PiP, timeshift, subtitles.
     */
    public final void notifyPlayerEvent(PlayerEvent event) {
        if (logSettings != null) {
            if (pipMode)
                logDebugInfo("------- mediaPlayer PiP EVENT: " + event + " ------------------");
            else if (timeshiftMode)
                logDebugInfo("------- mediaPlayer Timeshift EVENT: " + event + " ------------------");
            else if (timeshiftActive)
                logDebugInfo("------- mediaPlayer Timeshift EVENT: " + event + " ------------------");
            else if (subtitlesMode)
                logDebugInfo("------- mediaPlayer Subtitles EVENT: " + event + " ------------------");
            else
                logDebugInfo("------- mediaPlayer EVENT: " + event + " ------------------");

            // A STOPPED event that follows an error is not passed on
            if (PlayerEvent.ERROR.equals(event)) {
                wasPlaying = true;
            } else if (PlayerEvent.PLAYING.equals(event)) {
                wasPlaying = false;
            } else if (PlayerEvent.STOPPED.equals(event) && wasPlaying) {
                return;
            }

            // When timeshift and PiP are both set, the log line says PiP but routing takes the
            // timeshift branch. PiP forwards only four mapped events, and subtitles mode forwards
            // only PLAYING, as PLAYING_SUBTITLES.
            if (timeshiftMode || timeshiftActive) {
                logSettings.onMediaPlayerEvent(event);

            } else if (pipMode) {
                if (PlayerEvent.ERROR.equals(event) || PlayerEvent.END_REACHED.equals(event))
                    logSettings.onMediaPlayerEvent(PlayerEvent.ERROR_PIP);
                else if (PlayerEvent.PLAYING.equals(event))
                    logSettings.onMediaPlayerEvent(PlayerEvent.PLAYING_PIP);
                else if (PlayerEvent.RELEASE_COMPLETE.equals(event))
                    logSettings.onMediaPlayerEvent(PlayerEvent.RELEASE_COMPLETE_PIP);
            } else if (subtitlesMode) {
                if (PlayerEvent.PLAYING.equals(event))
                    logSettings.onMediaPlayerEvent(PlayerEvent.PLAYING_SUBTITLES);
            } else {
                if (logSettings != null)
                    logSettings.onMediaPlayerEvent(event);
            }
        }
    }

    /**
     * Same synchronous path as notifyPlayerEvent.
     */
    public final void notifyEvent(PlayerEvent event) {
        notifyPlayerEvent(event);
    }

    /**
     * Despite the name, the event is handled at once on the caller's thread, not queued.
     */
    public final void postEvent(PlayerEvent event) {
        notifyPlayerEvent(event);
    }

    /**
     * Ends the running Cast session; called by the players when they stop while casting.
     */
    public final void closeSession() {
        try {
            // Any failure, such as no Context or no cast context, is swallowed, so the call never
            // throws.
            CastManager.getInstance(contextRef.get(), null).castContext.getSessionManager().endCurrentSession(true);
        } catch (Exception e) {
        }
    }

    public void reportError(String message) {
        if (logSettings != null) {
            logSettings.error(message);
        }
    }

    /**
     * Exact, case-sensitive replacement of bracketed codes only: "Audio [eng]" becomes "Audio "
     * plus the English resource, and unknown codes stay as they are. The name must be non-null.
     */
    public final String localizeAudioTag(String name) {
        name = name.replace("[deu]", contextRef.get().getString(R.string.audio_german));
        name = name.replace("[de]", contextRef.get().getString(R.string.audio_german));
        name = name.replace("[ger]", contextRef.get().getString(R.string.audio_german));
        name = name.replace("[eng]", contextRef.get().getString(R.string.audio_english));
        name = name.replace("[en]", contextRef.get().getString(R.string.audio_english));
        name = name.replace("[nar]", contextRef.get().getString(R.string.audio_impaired));
        name = name.replace("[mis]", contextRef.get().getString(R.string.audio_impaired));
        name = name.replace("[mul]", contextRef.get().getString(R.string.audio_multi));
        name = name.replace("[und]", contextRef.get().getString(R.string.audio_multi));
        name = name.replace("[???]", contextRef.get().getString(R.string.audio_multi));
        name = name.replace("[fre]", contextRef.get().getString(R.string.audio_french));
        name = name.replace("[fr]", contextRef.get().getString(R.string.audio_french));
        name = name.replace("[fra]", contextRef.get().getString(R.string.audio_french));
        name = name.replace("[pol]", contextRef.get().getString(R.string.audio_polish));
        name = name.replace("[pl]", contextRef.get().getString(R.string.audio_polish));
        name = name.replace("[por]", contextRef.get().getString(R.string.audio_portuguese));
        name = name.replace("[pt]", contextRef.get().getString(R.string.audio_portuguese));
        name = name.replace("[spa]", contextRef.get().getString(R.string.audio_spanish));
        name = name.replace("[es]", contextRef.get().getString(R.string.audio_spanish));
        name = name.replace("[cze]", contextRef.get().getString(R.string.audio_czech));
        name = name.replace("[cz]", contextRef.get().getString(R.string.audio_czech));
        name = name.replace("[slo]", contextRef.get().getString(R.string.audio_slovak));
        name = name.replace("[sl]", contextRef.get().getString(R.string.audio_slovak));
        name = name.replace("[slk]", contextRef.get().getString(R.string.audio_slovak));
        name = name.replace("[fin]", contextRef.get().getString(R.string.audio_finish));
        name = name.replace("[fin]", contextRef.get().getString(R.string.audio_finish));
        name = name.replace("[fi]", contextRef.get().getString(R.string.audio_finish));
        name = name.replace("[mk]", contextRef.get().getString(R.string.audio_macedonian));
        name = name.replace("[hbs-hrv]", contextRef.get().getString(R.string.audio_croatian));
        name = name.replace("[sv]", contextRef.get().getString(R.string.audio_swedish));
        name = name.replace("[da]", contextRef.get().getString(R.string.audio_danish));
        name = name.replace("[no]", contextRef.get().getString(R.string.audio_norwegian));
        name = name.replace("[ro]", contextRef.get().getString(R.string.audio_romenian));
        name = name.replace("[org]", contextRef.get().getString(R.string.audio_original));
        name = name.replace("[qaa]", contextRef.get().getString(R.string.audio_original));
        name = name.replace("[el]", contextRef.get().getString(R.string.audio_greek));
        name = name.replace("[et]", contextRef.get().getString(R.string.audio_estonian));
        // Null track
        name = name.replace("[null]", "");

        return name;
    }

    /**
     * mediaUrl here is the parameter, passed only to the channel check, and not the field of the
     * same name; null input returns null.
     */
    public final String localizeAudioTrackName(String name, String mediaUrl) {
        if (name != null) {
            if (this instanceof ExoMediaPlayer) {
                name = name.replace("(LATM)", "LATM");
                // "[mul]" is handled before localizeAudioTag, which would otherwise turn it into
                // the multi-language string; on matching URLs it becomes the clear-voice label
                // instead.
                if (name.contains("[mul]")) {
                    // ZDF positive audio names
                    if (isZdfChannel(mediaUrl)) {
                        name = name.replace("[mul]", contextRef.get().getString(R.string.audio_clear_voice));
                    }
                }
                // The bracketed form is replaced first so that its brackets go too; the bare
                // phrase is handled next. quoteReplacement stops a "$" or "\" in the resource text
                // from being read as a group reference.
                if (name.toLowerCase().contains("[klare sprache]"))
                    name = name.replaceAll("(?i)\\[klare sprache\\]", Matcher.quoteReplacement(contextRef.get().getString(R.string.audio_clear_voice)));
                if (name.toLowerCase().contains("klare sprache"))
                    name = name.replaceAll("(?i)klare sprache", Matcher.quoteReplacement(contextRef.get().getString(R.string.audio_clear_voice)));
                name = localizeAudioTag(name);
                name = name.replace("mpeg-L2", "MPEG2");
                // A plain case-sensitive replace, so only lower-case "ac3" is rewritten; the
                // result contains "AC3", which the AC3 searches in findPreferredTrackId look for.
                name = name.replace("ac3", "Dolby Digital AC3");
                name = name.replace("[qks]", contextRef.get().getString(R.string.audio_clear_voice));

            } else {
                name = name.replace("clean effects - ", "");
                name = name.replace("German", contextRef.get().getString(R.string.audio_german));
                name = name.replace("English", contextRef.get().getString(R.string.audio_english));
                name = name.replace("French", contextRef.get().getString(R.string.audio_french));
                name = name.replace("Polish", contextRef.get().getString(R.string.audio_polish));
                name = name.replace("Portuguese", contextRef.get().getString(R.string.audio_portuguese));
                name = name.replace("[NAR]", contextRef.get().getString(R.string.audio_impaired));
                name = name.replace("[nar]", contextRef.get().getString(R.string.audio_impaired));
                name = name.replace("Audio description for the visually impaired", contextRef.get().getString(R.string.audio_impaired));
                name = name.replace("Clean audio for the hearing impaired", contextRef.get().getString(R.string.audio_clear_voice));
                name = name.replace("Disable", contextRef.get().getString(R.string.disable_audio));
                name = name.replace("Track", contextRef.get().getString(R.string.audio_track));
                // This branch deletes brackets instead of turning them into parentheses, so the
                // bracketed "[NAR]" and "[nar]" forms must be mapped above first.
                name = name.replace("[", "");
                name = name.replace("]", "");
                // Runs after bracket removal, so both "[qab]" and bare "qab" become audio track 1,
                // and likewise "qac" becomes track 2.
                name = name.replace("qab", contextRef.get().getString(R.string.audio_track) + " 1");
                name = name.replace("qac", contextRef.get().getString(R.string.audio_track) + " 2");
                // strip unknown-language markers
                name = name.replace("(???)", "");
                name = name.replace("???", "");
                // After bracket removal, "Deutsch - [mul]" ends with "- mul" and is then rewritten
                // to the clear-voice label or to "multi", depending on the URL check.
                if (name.endsWith("- mul")) {
                    if (isZdfChannel(mediaUrl)) {
                        name = name.replace("- mul", " - " + contextRef.get().getString(R.string.audio_clear_voice));
                    } else {
                        name = name.replace("- mul", "- multi");
                    }
                }
                // Same trailing-dash trim as in localizeSubtitleLabel: the dash and the character
                // before it are cut off.
                if (name.trim().endsWith("-")) {
                    name = name.substring(0, name.lastIndexOf("-") - 1);
                }
            }
        }

        return name;
    }

    /**
     * Chooses a frame for the surface and overlay views from aspectMode and the view size, applies
     * it as RelativeLayout params, then hands the final size to exactly one subclass hook.
     */
    public void updateAspectRatio() {
        logDebugInfo("ASPECT: Current Ratio: " + aspectMode + " PiP: " + pipMode);

        View surface = getSurfaceView();

        if (surface == null)
            return;

        // Dimensions of the video.
        int videoWidth = getVideoWidth();
        // getVideoWidth and getVideoHeight are the sizes the backend reports, while getViewWidth
        // and getViewHeight return the videoWidth and videoHeight fields once setVideoSize has
        // run.
        int videoHeight = getVideoHeight();

        // Dimensions of the window in which we have to display/play the video.
        int displayWidth = getViewWidth();
        int displayHeight = getViewHeight();

        // This is double division, so a zero height gives Infinity, or NaN when the width is also
        // zero, rather than throwing.
        double nativeAspect = (double) displayWidth / (double) displayHeight;
        double videoAspect = getAspectRatio();

        logDebugInfo("ASPECT: Display Aspect Ratio: " + nativeAspect);

        logDebugInfo("ASPECT: Display Screen Width: " + displayWidth);
        logDebugInfo("ASPECT: Display Screen Height: " + displayHeight);

        logDebugInfo("ASPECT: Display Width: " + videoWidth);
        logDebugInfo("ASPECT: Display Height: " + videoHeight);

        int finalWidth = videoWidth;
        int finalHeight = videoHeight;
        boolean matchWidth = false;
        boolean matchHeight = false;
        boolean matchSurface = false;
        double customAspectW = 0;
        double customAspectH = 0;
        boolean customAspect = false;

        // In PipMode we use default size of surface
        if (pipMode) {
            // PiP skips every layout change below and only passes the view size to the subclass.
            applyVideoSize(displayWidth, displayHeight);
            return;
        }

        // Modes 8 and 9 fall back to the default fit unless the screen is wider than high
        if (aspectMode != 0 && (isAspectLocked() || (aspectMode != 8 && aspectMode != 9))) {
            switch (aspectMode) {
                case 1:
                    // Fit window width
                    finalWidth = displayWidth;
                    // With width 1920 and an aspect of 4/3 this gives a height of about 1440,
                    // truncated to int; only the width then matches the parent.
                    finalHeight = (int) ((double) displayWidth / videoAspect);
                    matchWidth = true;
                    break;
                case 2:
                    // Fit window height
                    finalWidth = (int) ((double) displayHeight * videoAspect);
                    finalHeight = displayHeight;
                    matchHeight = true;
                    break;
                case 3:
                case 8:
                    // Match surface
                    finalWidth = displayWidth;
                    finalHeight = displayHeight;
                    matchWidth = true;
                    matchHeight = true;
                    break;
                case 4:
                    // 16:9
                    if (nativeAspect < 16D / 9D) {
                        finalWidth = displayWidth;
                        finalHeight = (int) ((double) displayWidth / (16D / 9D));
                        matchWidth = true;
                    } else {
                        finalWidth = (int) ((double) displayHeight * (16D / 9D));
                        finalHeight = displayHeight;
                        matchHeight = true;
                    }
                    break;
                case 5:
                    // 4:3
                    if (nativeAspect < 4D / 3D) {
                        finalWidth = displayWidth;
                        finalHeight = (int) ((double) displayWidth / (4D / 3D));
                        matchWidth = true;
                    } else {
                        finalWidth = (int) ((double) displayHeight * (4D / 3D));
                        finalHeight = displayHeight;
                        matchHeight = true;
                    }
                    break;
                case 6:
                    // Exact size
                    finalWidth = getVideoWidth();
                    finalHeight = getVideoHeight();
                    break;
                case 7:
                case 9:
                    // Fill the surface and let the player scale the picture
                    matchWidth = true;
                    matchHeight = true;
                    matchSurface = true;
                    break;
                case 10:
                    // Custom scale
                    customAspectW = 1;
                    customAspectH = 1.33;
                    customAspect = true;
                    finalWidth = displayWidth;
                    finalHeight = displayHeight;
                    break;
                case 11:
                    // Custom
                    customAspectW = 1.32;
                    customAspectH = 1.32;
                    customAspect = true;
                    finalWidth = displayWidth;
                    finalHeight = displayHeight;
                    break;
                case 12:
                    // Custom
                    customAspectW = 1.32;
                    customAspectH = 1.00;
                    customAspect = true;
                    finalWidth = displayWidth;
                    finalHeight = displayHeight;
                    break;

                case 13:
                    // Custom
                    customAspectW = 1.30;
                    customAspectH = 1.30;
                    customAspect = true;
                    finalWidth = displayWidth;
                    finalHeight = displayHeight;
                    break;
                default:
                    // Video already has the display size: match both, else keep the video size
                    if (finalWidth == displayWidth && finalHeight == displayHeight) {
                        matchWidth = true;
                        matchHeight = true;
                    }
            }
        } else {
            // Letterbox or pillarbox fit: on a 1920 by 1080 view, a 2.35 video gives 1920 by 817
            // with the width matched, and a 4:3 video gives about 1440 by 1080 with the height
            // matched.
            if (nativeAspect < videoAspect) {
                finalWidth = displayWidth;
                finalHeight = (int) ((double) displayWidth / videoAspect);

                matchWidth = true;
            } else {
                finalWidth = (int) ((double) displayHeight * videoAspect);
                finalHeight = displayHeight;
                matchHeight = true;
            }
            // For a VlcPlayer, this views flag trims the computed width by one pixel.
            if (views.magentaTv && this instanceof VlcPlayer)
                finalWidth -= 1;
        }

        // A zero backend height means both axes fill the parent, except in fit modes 1 and 2, and
        // the hooks then get the view size. Otherwise the computed frame replaces the display
        // values used below.
        if (getVideoHeight() == 0) {
            if (aspectMode != 1 && aspectMode != 2) {
                logDebugInfo("Video height was 0. MatchXMatch");
                matchHeight = true;
                matchWidth = true;
            }
        } else {
            displayWidth = finalWidth;
            displayHeight = finalHeight;
        }

        if (matchHeight && matchWidth) {
            // Both match
            logDebugInfo("ASPECT: Setting surface frame to MatchXMatch");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // -1 equals RelativeLayout.TRUE, so both views are centred in the parent in every
            // branch.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            surface.setLayoutParams(layoutParams);
            if (getOverlayView() != null)
                getOverlayView().setLayoutParams(layoutParams);

        } else if (matchWidth) {
            logDebugInfo("ASPECT: Setting surface frame to MatchX" + displayHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, displayHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            surface.setLayoutParams(layoutParams);
            if (getOverlayView() != null)
                getOverlayView().setLayoutParams(layoutParams);

        } else if (matchHeight) {
            logDebugInfo("ASPECT: Setting surface frame to " + displayWidth + "XMatch");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            surface.setLayoutParams(layoutParams);
            if (getOverlayView() != null)
                getOverlayView().setLayoutParams(layoutParams);

        } else {
            logDebugInfo("ASPECT: Setting surface frame to " + displayWidth + "x" + displayHeight);
            // These writes are superseded at once: setLayoutParams then installs the new params
            // object built below.
            surface.getLayoutParams().width = displayWidth;
            surface.getLayoutParams().height = displayHeight;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            surface.setLayoutParams(layoutParams);
            if (getOverlayView() != null)
                getOverlayView().setLayoutParams(layoutParams);
        }

        // Exactly one subclass hook runs; custom modes take precedence over matchSurface, and
        // otherwise the plain video size is applied.
        if (customAspect) {
            applyCustomAspect(displayWidth, displayHeight, customAspectW, customAspectH);
        } else if (matchSurface) {
            applyAutoSize();
        } else {
            applyVideoSize(displayWidth, displayHeight);
        }
    }

    @Override
    public boolean isLoading() {
        // Loading is the same as buffering.
        return isBuffering();
    }

    /**
     * Returns a track modeId or -1. idx picks language fragments for values 1 to 15; 0 accepts any
     * label, and any other value leaves the list empty, so no label matches a language. The
     * searches run in a fixed order and the first hit wins.
     */
    public final int findPreferredTrackId(int idx, boolean searchNotAudio, boolean clearAudio, boolean searchSubs, boolean noVoice) {
        ArrayList<String> names = new ArrayList<>();
        int trackId = -1;

        // Name fragments for the preferred language index
        if (idx == 1) {
            names.add("german");
            names.add("deutsch");
            names.add("allem");
        } else if (idx == 2) {
            names.add("english");
            names.add("englisch");
            names.add("anglais");
            names.add("orig");
            names.add("org");
            names.add("original");
        } else if (idx == 3) {
            names.add("fran");
            names.add("fra");
            names.add("french");
        } else if (idx == 4) {
            names.add("ita");
        } else if (idx == 5) {
            names.add("fin");
        } else if (idx == 6) {
            names.add("pol");
        } else if (idx == 7) {
            names.add("span");
            names.add("es");
        } else if (idx == 8) {
            names.add("ces");
            names.add("cze");
            names.add("cz");
        } else if (idx == 9) {
            names.add("ron");
            names.add("rum");
        } else if (idx == 10) {
            names.add("rus");
            names.add("ru");
        } else if (idx == 11) {
            names.add("nor");
            names.add("nno");
        } else if (idx == 12) {
            names.add("hun");
            names.add("hu");
            names.add("hup");
        } else if (idx == 13) {
            names.add("dan");
            names.add("da");
            names.add("dansk");
        } else if (idx == 14) {
            names.add("por");
        } else if (idx == 15) {
            names.add("gr");
        }

        // Subtitle search returns the first language match unless clearAudio is set. With
        // clearAudio it keeps scanning for a label containing "DVB" and otherwise returns the last
        // match: for "Deutsch Teletext" with id 3 and "Deutsch DVB" with id 5 it returns 5.
        if (searchSubs) {
            String default_sub = null;

            ArrayList<DisplayModeInfo> subs = getSubtitleTracks();

            // Search for preferred language
            for (DisplayModeInfo t : subs) {
                if (t.label != null) {
                    boolean hasLang = idx == 0 || containsAnyName(t.label, names);

                    if (hasLang) {
                        default_sub = t.label;
                        trackId = t.modeId;

                        if (!clearAudio) {
                            logDebugInfo("Subtitle track default: " + default_sub + " ID: " + trackId);
                            return trackId;
                        }

                        // Prefer DVB subtitles
                        if (default_sub.toUpperCase().contains("DVB")) {
                            logDebugInfo("Subtitle track default DVB: " + default_sub + " ID: " + trackId);
                            return trackId;
                        }
                    }
                }
            }

            logDebugInfo("Subtitle track default fallback: " + trackId);
            return trackId;
        }

        // Clear voice
        if (noVoice) {
            for (DisplayModeInfo t : getAudioTracks()) {
                // Matches "qks" case-insensitively or the localized clear-voice label, which
                // localizeAudioTrackName may already have put in the label.
                boolean has_qks = t.label != null && (t.label.toLowerCase().contains("qks") || t.label.contains(contextRef.get().getString(R.string.audio_clear_voice)));
                if (has_qks) {
                    logDebugInfo("Audio track Clear voice: " + t.label);
                    return t.modeId;
                }
            }
        }

        // If audio description for blind is enabled on the stream we use it
        if (!searchNotAudio) {
            String currentTrack = getAudioTrackName();

            // Stays with audio description when the current track already uses it; num skips the
            // first listed track, and an AC3 match is tried first only when clearAudio is set.
            if (currentTrack != null && isAudioImpaired(currentTrack)) {
                int num = 0;

                // First preferred AC3 track
                for (DisplayModeInfo t : getAudioTracks()) {
                    if (clearAudio && num > 0 && t.label != null) {
                        if (t.label.contains("AC3") && isAudioImpaired(t.label)) {
                            logDebugInfo("Audio track NAR AC3: " + t.label);
                            return t.modeId;
                        }
                    }
                    num++;
                }

                // Audio Description for the blind
                num = 0;
                for (DisplayModeInfo t : getAudioTracks()) {
                    if (num > 0 && t.label != null) {
                        if (isAudioImpaired(t.label)) {
                            logDebugInfo("Audio track NAR: " + t.label);
                            return t.modeId;
                        }
                    }
                    num++;
                }
            }
        }

        // We search for preferred language AND AC3 track
        for (DisplayModeInfo t : getAudioTracks()) {
            // We need a track number, so !=-1 means real track
            if (t.modeId != -1 && clearAudio && t.label != null && t.label.contains("AC3")) {
                boolean hasLang = idx == 0 || containsAnyName(t.label, names);

                if (hasLang && (!searchNotAudio || !isAudioImpaired(t.label))) {
                    logDebugInfo("Audio track default: AC3: " + t.label);
                    return t.modeId;
                }
            }
        }

        // We search for preferred language
        for (DisplayModeInfo t : getAudioTracks()) {
            // We need a track number, so !=-1 means real track
            if (t.modeId != -1 && t.label != null) {
                // Same language and description filter as above, without the AC3 requirement.
                boolean hasLang = idx == 0 || containsAnyName(t.label, names);

                if (hasLang && (!searchNotAudio || !isAudioImpaired(t.label))) {
                    logDebugInfo("Audio track default: " + t.label);
                    return t.modeId;
                }
            }
        }

        // We search for AC3 track with default track
        for (DisplayModeInfo t : getAudioTracks()) {
            // We need a track number, so !=-1 means real track
            if (t.modeId != -1 && clearAudio && t.label != null && t.label.contains("AC3")) {
                if (!searchNotAudio || !isAudioImpaired(t.label)) {
                    logDebugInfo("Audio track default: AC3: " + t.label);
                    return t.modeId;
                }
            }
        }

        // Last resort when searchNotAudio is set: this loop does not check modeId, so it can also
        // return an entry whose modeId is -1.
        if (searchNotAudio) {
            // Any track without audio description
            for (DisplayModeInfo t : getAudioTracks()) {
                if (t.label != null && !isAudioImpaired(t.label)) {
                    logDebugInfo("Audio track default: " + t.label);
                    return t.modeId;
                }
            }
        }

        return -1;
    }

    public final void saveMoviePosition() {
        // Nothing is saved without logSettings, in subtitles mode, or while the position is
        // exactly 0.
        if (logSettings != null && !subtitlesMode && getPosition() != 0) {
            logDebugInfo("POS: Saving movie position " + getPosition() + " for " + resolveUrlPlaceholders());
            // The first resolveUrlPlaceholders call has already replaced every placeholder in
            // mediaUrl, so this second call returns the same key that was logged.
            positions.put(resolveUrlPlaceholders(), getPosition());
            logSettings.onProgress(getPosition(), getAudioTrackIndex());
        }
    }

    /**
     * Rewrites the mediaUrl field in place and returns it, or null. Each placeholder kind gets one
     * value per call, shared by all its occurrences; nextInt(99999999) + 10000000 lies between
     * 10000000 and 109999998.
     */
    public final String resolveUrlPlaceholders() {
        if (mediaUrl != null) {
            mediaUrl = mediaUrl.replace("{PSID}", String.valueOf(new Random().nextInt(99999999) + 10000000)).replace("{TARGETOPT}", String.valueOf(new Random().nextInt(99999999) + 10000000)).replace("{APP_DOMAIN}", getName()).replace("{APP_NAME}", getName());
        }

        return mediaUrl;
    }

    public final void playUrl(String url, String port, boolean forceIdx2, int progId, boolean isSeekable) {
        // Argument order differs from prepareMediaUrl, and the returned flags are discarded.
        prepareMediaUrl(url, forceIdx2, port, isSeekable, progId);
    }

    /**
     * Returns {forceIdx2, asyncM3u}; forceIdx2 comes back true whenever an async playlist build
     * was started.
     */
    public final boolean[] prepareMediaUrl(String url, boolean forceIdx2, String port, boolean isSeekable, int progId) {
        logInfo("Media URL: " + url + " - " + forceIdx2 + " - " + port + " - " + isSeekable + " - " + progId);
        boolean asyncM3u = false;
        this.mediaUrl = url;
        baseUrl = mediaUrl;
        sourceType = 1;
        seekable = isSeekable;
        programId = progId;
        portSuffix = port;

        // With forceIdx2 the current playlist URL and buffered entries are kept; otherwise both
        // are reset.
        if (!forceIdx2) {
            playlistUrl = null;
            buffer.entries.clear();
            buffer.finished = false;
        }

        // For non-ExoMediaPlayer backends, any URL containing ".m3u", ".m3u8" included, is handed
        // to an async playlist build. mediaUrl stays the playlist URL and the direct-play trimming
        // below is skipped.
        if (!forceIdx2 && mediaUrl != null && mediaUrl.toLowerCase().contains(".m3u") && !(this instanceof ExoMediaPlayer)) {
            asyncM3u = true;
            forceIdx2 = true;
            playlistUrl = url;
            if (playlistTask != null) {
                playlistTask.cancel(true);
            }
            playlistTask = new BuildM3UAsyncTask(this, buffer, mediaUrl, port);
            playlistTask.executeOnExecutor(newTaskExecutor(1, TimeUnit.MINUTES));
        } else {
            if (mediaUrl == null || mediaUrl.length() == 0)
                mediaUrl = url;

            // Strip everything behind a ts stream
            if (mediaUrl != null && mediaUrl.toLowerCase().contains(".ts:"))
                mediaUrl = mediaUrl.substring(0, mediaUrl.toLowerCase().lastIndexOf(".ts:") + 3);

            // Strip the port behind an URL
            if (port != null && mediaUrl != null && mediaUrl.endsWith(":" + port))
                mediaUrl = mediaUrl.substring(0, mediaUrl.lastIndexOf(":" + port));
        }
        return new boolean[]{forceIdx2, asyncM3u};
    }

    public final String getPartUrl(int index) {
        String ret;
        // Index 0 or 1 gives baseUrl itself; index 3 gives baseUrl + "-[3]".
        if (index < 2) {
            ret = baseUrl;
        } else {
            ret = baseUrl + "-[" + index + "]";
        }

        return ret;
    }

    public final void setVideoSize(int w, int h) {
        // The Integer fields unbox against the int arguments, and nulls count as a change, so the
        // first call always triggers updateAspectRatio and later calls only do so when the size
        // differs.
        if (videoWidth == null || videoWidth != w || videoHeight == null || videoHeight != h) {
            videoWidth = w;
            videoHeight = h;
            updateAspectRatio();
        }
    }

    public final int getViewHeight() {
        // Falls back to the screen height until setVideoSize has stored a size.
        return videoHeight == null ? views.screenHeight : videoHeight;
    }

    public final int getViewWidth() {
        // Before a size is stored, an overrideWidth of -1 means the screen width is used; any
        // other value replaces it.
        return videoWidth == null ? (views.overrideWidth == -1 ? views.screenWidth : views.overrideWidth) : videoWidth;
    }

    /**
     * stopMedia calls this with true on the ExoMediaPlayer path and with waitForRelease after a
     * sync stop.
     */
    public abstract void releaseMedia(boolean async);

    public abstract void startStream();

    public abstract void hideVideoView();

    public abstract void stopMedia(boolean stopCastTimer);

    public abstract void setAudioDelay(long delay);

    public abstract void seekAt(int channelIndex, boolean forward, long increment);

    public abstract void showVideoView();

    public abstract int getBufferSize();

    public abstract boolean hasTeletext();

    public abstract int getCurrentTime();

    public abstract long getAudioDelay();

    public abstract String getResolution();

    public abstract String getName();

    public abstract String getVideoCodec();

    public abstract String getState();

    public abstract String getStreamInfo();

    public abstract String getVersion();

    public abstract void setVideoVisible(boolean visible);

    public abstract void releasePlayer();

    public abstract float getFrameRate();

    public abstract Integer getSelectedSubtitleId();

    public abstract ArrayList<DisplayModeInfo> getSubtitleTracks();

    public abstract boolean selectSubtitleTrack(int id);

    public abstract ArrayList<DisplayModeInfo> getAudioTracks();

    public abstract String getAudioTrackName();

    public abstract int getVideoHeight();

    public abstract Integer getSelectedAudioId();

    public abstract int getVideoWidth();

    public abstract int getVolumePercent();

    public abstract boolean isEnded();

    public abstract int getSubtitleTrackIndex();

    public abstract String getAudioCodec();

    public abstract ArrayList<DisplayModeInfo> getVideoTracks();

    /**
     * A null surface makes updateAspectRatio return before any layout change.
     */
    public abstract SurfaceView getSurfaceView();

    public abstract void setSurface(Surface surface);

    public abstract void initialize(Context context, PlayerViews runtimeConfig, LogSettings logSettings, boolean reactivate, boolean hwAccel);

    /**
     * The divisor and multiplier in modes 1 and 2 and in the default fit; a zero value gives
     * Infinity or NaN sizes in those cases.
     */
    public abstract double getAspectRatio();

    /**
     * Called last by updateAspectRatio with the final frame size, or with the view size in PiP.
     */
    public abstract void applyVideoSize(int displayWidth, int displayHeight);

    public abstract void applyAutoSize();

    public abstract void applyCustomAspect(int displayWidth, int displayHeight, double customAspectW, double customAspectH);

    /**
     * May be null; updateAspectRatio then lays out only the surface.
     */
    public abstract View getOverlayView();

    public abstract boolean setTeletextActive(boolean active);

    /**
     * Used by most methods here for tracing, so it must be callable before playback starts.
     */
    public abstract void logDebugInfo(String info);

    public abstract void setVolumeLevel(int level);

    public abstract void seekToSeconds(int seconds);

    public abstract boolean selectAudioTrack(int track);

    public abstract void restartStream();

    public abstract boolean isActive();

    public abstract boolean isPrepared();

    public abstract boolean isSeekable();

    public abstract int getAudioTrackIndex();

    /**
     * saveMoviePosition treats exactly 0 as nothing to save and stores the Float in positions.
     */
    public abstract float getPosition();

    public abstract float getPlaybackSpeed();

    public abstract void restorePosition(long currentTime, float position);

    public abstract void setPlaybackRate(float rate);

    public abstract void setAudioAttributes(AudioAttributes attributes, boolean handleAudioFocus);

    public abstract boolean isBuffering();

    public abstract void activatePiP();

}
