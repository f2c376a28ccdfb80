/*
 * Handles clicks on the details view's action buttons by checking the numeric action id. Each
 * branch works on the fragment held by this listener and on the shared static
 * VideoDetailsFragment.currentVideo. Many branches end by calling the fragment's launchPlayer or
 * playOrShowBuyDialog. Ids 4, 5, 6, 11 and 12 first pass a gate of three c_2.s checks and may show
 * a PasswordDialog instead. Yes/no and choice dialogs pass their result to DialogOptionListener or
 * DialogActionListener2, together with this listener and an integer code that tells them which
 * branch opened the dialog.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.mediarouter.media.c_2;

import app.AppUtils;
import app.StringUtils;
import app.connection.DialogActionListener2;
import app.connection.FragmentNavigator;
import app.dialog.PasswordDialog;
import app.dialog.PremiumDialog;
import app.epg.Bookmark;
import app.epg.StorageInfo;
import app.epg.EventInfo;
import app.epg.ProgramEvent;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.download.DownloadUrlHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This is an object which listens for clicks on the actions of the details view
 */
public final class ActionClickListener implements OnActionClickedListener {

    /**
     * The fragment every branch acts on: its host activity, activityRef, downloadInfo, requestCode
     * and fragment manager. It is set once in the constructor.
     */
    public final VideoDetailsFragment fragment;

    public ActionClickListener(VideoDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Compares action.getId() with each known id in turn. An id that matches no branch does
     * nothing.
     */
    @Override
    public final void onActionClicked(Action action) {

        if (action.getId() == 1L) {
            this.fragment.launchPlayer();

        } else if ((action.getId() == 0L) || (action.getId() == 2L)) {
            // playOrShowBuyDialog is the first operand, so it is always called. The host is
            // finished only when it returns true and activityRef still holds a TimelineActivity.
            if (this.fragment.playOrShowBuyDialog() && (this.fragment.activityRef != null)
                    && (this.fragment.activityRef.get() != null) && (this.fragment.activityRef.get() instanceof TimelineActivity)) {
                ((Activity) this.fragment.activityRef.get()).finish();
            }

        } else if (action.getId() == 13L) {

            // Id 13 continues only when c_2.s returns true for "recording_dir_set". Otherwise a
            // setup dialog is shown, and its answer goes to DialogOptionListener with code 0.
            if (c_2.s(this.fragment, "recording_dir_set", false) == true) {
                DownloadUrlHandler downloadUrlHandler = DownloadUrlHandler.getInstance(this.fragment.getHostActivity());
                ProgramEvent event = VideoDetailsFragment.currentVideo;
                // The URL is built from currentVideo with both boolean flags false. It is the URL
                // the download will fetch.
                String newUrl = TVVideoActivity.buildStreamUrl(this.fragment.getHostActivity(), false, false, VideoDetailsFragment.currentVideo);
                // The random UUID is used both as the download id and as the file name, so two
                // downloads of the same event get different paths. The extension comes from the
                // event's folderPath.
                String downloadId = UUID.randomUUID().toString();
                String filePath = downloadUrlHandler.getDownloadDir() + downloadId + DownloadUrlHandler.getFileExtension(event.folderPath);
                StorageInfo downloadItem = new StorageInfo(downloadId, event.getTitle(), newUrl, filePath, event.getServiceRef(), event.getServiceName());
                // eventId is treated as a byte count. For example, 5,242,880 / 1024 / 1024 gives
                // 5. Math.abs flips a negative result before it is stored in total.
                Long fileSize = event.eventId;
                if (fileSize != null) {
                    // size in megabytes
                    downloadItem.total = Math.abs((int) (fileSize.longValue() / 1024.0 / 1024.0));
                }
                downloadItem.getCount();
                // The item is written to the download database before startDownloads is called.
                // The player is then launched at once, without waiting for the download.
                AppUtils.getInstance(downloadUrlHandler.context).database.addDownload(downloadItem);
                downloadUrlHandler.startDownloads();
                this.fragment.launchPlayer();
            } else {
                DialogHelper.showWithOptionalButtons(this.fragment.getHostActivity(), R.string.recording_dir_setup_title, R.string.recording_dir_setup_msg, R.string.ok, null, R.string.cancel, new DialogOptionListener(this, 0));
            }

        } else if (action.getId() == 3L) {

            ArrayList<EventInfo> infos = null;

            // When the host is a TVVideoActivity, the HbbTV page is shown there. In every other
            // case, HbbTV entries whose channel name matches the current service name are loaded
            // from the database.
            if ((this.fragment.activityRef != null) && (this.fragment.activityRef.get() != null) && (this.fragment.activityRef.get() instanceof TVVideoActivity)) {
                ((TVVideoActivity) this.fragment.activityRef.get()).showHbbtvPage(VideoDetailsFragment.currentVideo);
            } else {
                infos = AppUtils.getInstance(this.fragment.getHostActivity()).database.loadHbbtvChannelsByName(VideoDetailsFragment.currentVideo.getServiceName());
                // If no entry matches, nothing is shown.
                if (infos.size() > 0) {

                    if (infos.size() == 1) {
                        // A single entry opens HbbTVActivity directly when StringUtils.isPremium()
                        // is true, when its name equals the literal, or when it contains "EPG".
                        // Any other single entry shows the PremiumDialog and then launches the
                        // player.
                        if (StringUtils.isPremium() || "ARD Portal".equals(infos.get(0).name) || infos.get(0).name.contains("EPG")) {
                            Intent intent = new Intent(this.fragment.getHostActivity(), HbbTVActivity.class);
                            // The entry's recurring and active flags are passed as the strings
                            // "TRUE" or "FALSE" under the keys hbbtv_html and hbbtv_exp.
                            intent.putExtra("hbbtv_url", infos.get(0).reference);
                            intent.putExtra("hbbtv_html", infos.get(0).recurring ? "TRUE" : "FALSE");
                            intent.putExtra("hbbtv_exp", infos.get(0).active ? "TRUE" : "FALSE");
                            this.fragment.getHostActivity().startActivity(intent);
                        } else {
                            PremiumDialog dialogFragment = new PremiumDialog();
                            dialogFragment.activity = this.fragment.getHostActivity();
                            // Exceptions from show are swallowed, so launchPlayer below runs even
                            // if the dialog fails to appear.
                            try {
                                dialogFragment.show(this.fragment.getFragmentManager(), "fragment_buy_dialog");
                            } catch (Exception e) {
                            }

                            this.fragment.launchPlayer();
                        }
                    } else {

                        // With two or more entries, their names are listed in the order of infos.
                        // DialogActionListener2 receives infos and code 18, so a chosen list index
                        // maps straight to the entry at that index.
                        List<String> items = new ArrayList<String>();
                        for (EventInfo eventInfo : infos) {
                            items.add(eventInfo.name);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
                        builder.setTitle(R.string.hbbtv_choose_url);

                        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogActionListener2(this, infos, 18));

                        // add Cancel button
                        builder.setPositiveButton(R.string.cancel, null);
                        builder.create().show();
                    }
                }
            }

        } else if (action.getId() == 16L) {
            // Opens the EPG for the current video's service in
            // DreamTimelineTVView.selectedBouquet. After that, the details overlay and the channel
            // list are removed through the same navigator.
            FragmentNavigator.getInstance().showChannelEpg(this.fragment.getActivity(), this.fragment.requestCode, false, DreamTimelineTVView.selectedBouquet, VideoDetailsFragment.currentVideo.toService(),
                    false);
            FragmentNavigator.getInstance().removeDetailsOverlay(this.fragment.getHostActivity(), this.fragment.requestCode);
            FragmentNavigator.getInstance().removeChannelList(this.fragment.getHostActivity());

        } else if (action.getId() == 10L) {

            if (this.fragment.downloadInfo != null) {

                VideoDetailsFragment.currentVideo = new ProgramEvent();
                VideoDetailsFragment.currentVideo.setTitle(this.fragment.downloadInfo.vendor);
                VideoDetailsFragment.currentVideo.recording = true;
                VideoDetailsFragment.currentVideo.setScore(this.fragment.downloadInfo.available.intValue() * 1.0f);
                VideoDetailsFragment.currentVideo.folderPath = "file://" + this.fragment.downloadInfo.path;
                VideoDetailsFragment.currentVideo.hidden = true;
            }

            // Priority and score are cleared for both sources. For a download, this replaces the
            // score that was just set from available.
            VideoDetailsFragment.currentVideo.setPriority(null);
            VideoDetailsFragment.currentVideo.setScore(0.0f);
            // Only for a non-download event is the saved progress for folderPath reset to 0,
            // followed by a MOVIE_LOCATION_CURSOR_REFRESH message.
            if (this.fragment.downloadInfo == null) {
                AppUtils.getInstance(this.fragment.getHostActivity()).database.saveMovieProgress(VideoDetailsFragment.currentVideo.folderPath, VideoDetailsFragment.currentVideo.durationSeconds, 0.0f, 0);
                AppUtils.getInstance(this.fragment.getHostActivity()).sendMessage(null, "MOVIE_LOCATION_CURSOR_REFRESH");
            }

            // channelSwitchPending is set before playback is requested, so it is already true when
            // the player starts.
            TVVideoActivity.channelSwitchPending = true;
            if (this.fragment.playOrShowBuyDialog() && (this.fragment.activityRef != null) && (this.fragment.activityRef.get() != null)
                    && (this.fragment.activityRef.get() instanceof TimelineActivity)) {
                ((Activity) this.fragment.activityRef.get()).finish();
            }

        } else if (action.getId() == 4L) {

            // The gate shows a PIN dialog in mode 2 when both protection checks are true and
            // "pin_success" is false. Each gated id sets its own pinPosition: 4→10, 5→11, 11→12,
            // 12→13, 6→9.
            if (c_2.s(this.fragment, "check_password_protection", false) == true && c_2.s(this.fragment, "check_password_protect_settings", false) == true
                    && c_2.s(this.fragment, "pin_success", false) == false) {
                PasswordDialog dialogFragment = new PasswordDialog();
                dialogFragment.mode = 2;
                dialogFragment.pinPosition = 10;
                dialogFragment.activity = this.fragment.getHostActivity();
                try {
                    dialogFragment.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e) {
                }

                // The player is launched even when the PIN dialog is shown, and the timer is not
                // added on this path.
                this.fragment.launchPlayer();
            } else {
                // Adds a timer for currentVideo before the player is launched.
                TVVideoActivity.addTimer(this.fragment.getHostActivity(), VideoDetailsFragment.currentVideo);
                this.fragment.launchPlayer();
            }
        } else if (action.getId() == 5L) {

            if (c_2.s(this.fragment, "check_password_protection", false) == true && c_2.s(this.fragment, "check_password_protect_settings", false) == true
                    && c_2.s(this.fragment, "pin_success", false) == false) {
                PasswordDialog dialogFragment = new PasswordDialog();
                dialogFragment.mode = 2;
                dialogFragment.pinPosition = 11;
                dialogFragment.activity = this.fragment.getHostActivity();
                try {
                    dialogFragment.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e) {
                }
                this.fragment.launchPlayer();
            } else {
                // Deletes the timer for currentVideo before the player is launched.
                TVVideoActivity.deleteTimer(this.fragment.getHostActivity(), VideoDetailsFragment.currentVideo);
                this.fragment.launchPlayer();
            }
        } else if (action.getId() == 11L) {

            if (c_2.s(this.fragment, "check_password_protection", false) == true && c_2.s(this.fragment, "check_password_protect_settings", false) == true
                    && c_2.s(this.fragment, "pin_success", false) == false) {
                PasswordDialog dialogFragment = new PasswordDialog();
                dialogFragment.mode = 2;
                dialogFragment.pinPosition = 12;
                dialogFragment.activity = this.fragment.getHostActivity();
                try {
                    dialogFragment.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e) {
                }
                this.fragment.launchPlayer();
            } else {
                // For ids 11 and 12, both paths launch the player. The only difference is whether
                // the PIN dialog appears first.
                this.fragment.launchPlayer();
            }
        } else if (action.getId() == 12L) {

            if (c_2.s(this.fragment, "check_password_protection", false) == true && c_2.s(this.fragment, "check_password_protect_settings", false) == true
                    && c_2.s(this.fragment, "pin_success", false) == false) {
                PasswordDialog dialogFragment = new PasswordDialog();
                dialogFragment.mode = 2;
                dialogFragment.pinPosition = 13;
                dialogFragment.activity = this.fragment.getHostActivity();
                try {
                    dialogFragment.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e) {
                }
                this.fragment.launchPlayer();
            } else {
                this.fragment.launchPlayer();
            }

        } else if (action.getId() == 14L) {
            // Ids 14, 15 and 8 ask a yes/no question that names the current title.
            // DialogOptionListener receives codes 1, 2 and 3 respectively.
            DialogHelper.showWithTexts(this.fragment.getHostActivity(), this.fragment.getHostActivity().getString(R.string.delete_download), VideoDetailsFragment.currentVideo.getTitle(), this.fragment.getHostActivity().getString(R.string.yes), null,
                    this.fragment.getHostActivity().getString(R.string.no), new DialogOptionListener(this, 1));
        } else if (action.getId() == 15L) {
            DialogHelper.showWithTexts(this.fragment.getHostActivity(), this.fragment.getHostActivity().getString(R.string.stop_delete_download), VideoDetailsFragment.currentVideo.getTitle(), this.fragment.getHostActivity().getString(R.string.yes), null,
                    this.fragment.getHostActivity().getString(R.string.no), new DialogOptionListener(this, 2));
        } else if (action.getId() == 8L) {
            DialogHelper.showWithTexts(this.fragment.getHostActivity(), this.fragment.getHostActivity().getString(R.string.delete_movie), VideoDetailsFragment.currentVideo.getTitle(), this.fragment.getHostActivity().getString(R.string.yes), null,
                    this.fragment.getHostActivity().getString(R.string.no), new DialogOptionListener(this, 3));
        } else if (action.getId() == 6L) {

            if (c_2.s(this.fragment, "check_password_protection", false) == true && c_2.s(this.fragment, "check_password_protect_settings", false) == true
                    && c_2.s(this.fragment, "pin_success", false) == false) {
                PasswordDialog dialogFragment = new PasswordDialog();
                dialogFragment.mode = 2;
                dialogFragment.pinPosition = 9;
                dialogFragment.activity = this.fragment.getHostActivity();
                try {
                    dialogFragment.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e) {
                }
            } else {
                // Unlike the other gated ids, id 6 never launches the player. settingsOpened is
                // set before SettingsTimelineActivity is started from the activity held in
                // activityRef.
                TVVideoActivity.settingsOpened = true;
                Intent settingsIntent = new Intent(this.fragment.getHostActivity(), SettingsTimelineActivity.class);
                ((Activity) this.fragment.activityRef.get()).startActivity(settingsIntent);
            }
        } else if (action.getId() == 9L) {

            // Looks up the bookmark for the current service. A missing one is created with -1
            // values and a null player, and an existing one has its player cleared. Either way it
            // is saved before playOrShowBuyDialog runs.
            Bookmark bookmark = AppUtils.getInstance(this.fragment.getHostActivity()).getBookmark(VideoDetailsFragment.currentVideo.getServiceRef());
            if (bookmark == null) {
                bookmark = new Bookmark(VideoDetailsFragment.currentVideo.getServiceRef(), -1, -1, -1, null, -1, -1);
            } else {
                bookmark.player = null;
            }

            AppUtils.getInstance(this.fragment.getHostActivity()).saveBookmark(bookmark);
            this.fragment.playOrShowBuyDialog();

        } else if (action.getId() == 7L) {

            String searchName = VideoDetailsFragment.currentVideo.getTitle();

            // The title is cleaned before the search text is built from it.
            searchName = AppUtils.cleanTitle(searchName);

            // Remove special characters
            if (searchName != null) {
                // For example, a cleaned title "My_Film (2010).mkv" loses its parentheses, turns
                // "_" into a space, drops the whole word "mkv" and then the dot, leaving "My Film
                // 2010".
                searchName = searchName.replaceAll("(?i)Extended Cut", "");
                searchName = searchName.replace("(", "").replace(")", "").replace("_", " ");
                searchName = searchName.replaceAll("(?i)\\bmp4\\b", "").replaceAll("(?i)\\bmkv\\b", "").replaceAll("(?i)\\bmov\\b", "").replaceAll("(?i)\\bavi\\b", "").replace(".", "");
            }

            // " Trailer" is appended to the cleaned title to form the search text.
            searchName = StringUtils.concat(new StringBuilder(), searchName, " Trailer");

            // Open YouTube app
            if (AppUtils.getInstance(this.fragment.getHostActivity()).isPackageInstalled("com.google.android.youtube.tv")) {
                // The search intent targets the YouTube TV shell activity directly, with a results
                // URL whose query is URL-encoded. A failure to start it is ignored.
                Intent i = new Intent(Intent.ACTION_SEARCH);
                i.setClassName("com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity");
                i.setData(Uri.parse("http://youtube.com/results?q=" + Uri.encode(searchName)));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    fragment.getHostActivity().startActivity(i);
                } catch (Exception e) {
                }
            } else {
                // When the app is missing, an information dialog is shown instead.
                DialogHelper.showWithResIds(fragment.getHostActivity(), R.string.app_youtube_title, R.string.app_not_installed_youtube, R.string.ok, null);
            }

            // The player is launched on both paths.
            this.fragment.launchPlayer();
        }
    }
}
