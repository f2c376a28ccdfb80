/*
 * Dispatches clicks from many unrelated dialogs through one listener, with the int `kind` choosing
 * the branch and `target` and `argument` cast to whatever types that branch expects. A mismatched
 * pairing fails with a ClassCastException at the first cast. For list dialogs, `which` indexes the
 * List or adapter passed as `argument`. Branches work through shared services rather than return
 * values: Prefs for stored strings, TaskManager queues for bouquet, tag and zap tasks, AppUtils
 * executors for delete and picon tasks, and the static timer held by TimerEditFragment for the
 * timer-edit choices. Any kind above 27 or below 0 falls to the time-picker branch.
 */
package app.connection;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import app.AppUtils;
import app.StringUtils;
import app.WebifConnection;
import app.action.MoveBouquetTask;
import app.action.ProgramTask;
import app.action.SaveTagsTask;
import app.action.TaskManager;
import app.action.ZapFailedAction;
import app.autotimer.AfterEventDialogClickListener;
import app.autotimer.AutoTimerEditFragment;
import app.autotimer.EncodingDialogClickListener;
import app.autotimer.RecordTypeDialogClickListener;
import app.autotimer.SearchCaseDialogClickListener;
import app.autotimer.SearchTypeDialogClickListener;
import app.autotimer.UniqueDescDialogClickListener;
import app.autotimer.ViewHolder;
import app.dialog.CustomSearchDialog;
import app.dialog.DataDeleteDialog;
import app.dialog.DataDeleteTask;
import app.dialog.PiconProgressDialog;
import app.dialog.PositionDialog;
import app.dialog.PremiumDialog;
import app.dialog.SearchDialog;
import app.dialog.TagEditorDialog;
import app.dialog.UpdatePiconsDialog;
import app.epg.Bouquet;
import app.epg.EventInfo;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.TitleHolder;
import app.epg.rows.BackgroundTask;
import app.epg.rows.BouquetListAdapter;
import app.epg.rows.DialogSelectAdapter;
import app.player.PlayerOverlayActivity;
import app.timer.edit.AfterEventClickListener;
import app.timer.edit.AfterOffsetClickListener;
import app.timer.edit.BaseTimerFragment;
import app.timer.edit.BeforeOffsetClickListener;
import app.timer.edit.LocationDialog;
import app.timer.edit.RecordTypeClickListener;
import app.timer.edit.TimerEditFragment;
import app.transfer.DateCallback;
import app.transfer.DatePickerFragment;
import app.transfer.DreamFragment;
import app.transfer.TimePickerDialog2;
import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.ActionClickListener;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; target and argument are only meaningful together with the
     * kind they were built for.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The parameter order differs from the field order: outer becomes target, args becomes
     * argument, and type becomes kind.
     */
    public DialogActionListener2(Object outer, Object args, int type) {
        this.kind = type;
        this.target = outer;
        this.argument = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // Starts an HbbTV overlay for the entry at index which in the List passed as
                // argument, handing it the activity, its web view and the menu layout.
                TVVideoActivity owner = (TVVideoActivity) target;
                // The new controller is stored in activeOverlay before start is called, so the
                // activity already refers to it while it starts.
                owner.activeOverlay = new HbbtvController();
                owner.hbbtvWebView.bringToFront();
                owner.hbbtvWebView.requestFocus();
                owner.activeOverlay.start(owner, (EventInfo) ((List) argument).get(which), owner, owner.hbbtvWebView, owner.findViewById(R.id.layoutMenu));
                // Focus is requested again after start so that the web view still holds it once
                // the overlay has been set up.
                owner.hbbtvWebView.requestFocus();
                // The "hbbtv_hide_video" preference defaults to the device check in
                // PlayerOverlayActivity; when it is true, the video view is hidden and playback
                // stopped with all three flags false, and otherwise the video keeps playing behind
                // the overlay.
                if (Prefs.getInstance(owner).getBoolean("hbbtv_hide_video", PlayerOverlayActivity.isAmazonOrXiaomi())) {
                    owner.player.hideVideoView();
                    owner.player.stopMedia(false, false, false);
                    return;
                }
                return;
            }
            case 1:
                ((AfterEventDialogClickListener) target).valueView.setText((CharSequence) ((ArrayAdapter) argument).getItem(which));
                if (which == 0) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                if (which == 1) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                if (which == 2) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                if (which == 3) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                if (which == 4) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                return;
            case 2:
                ((EncodingDialogClickListener) target).valueView.setText((CharSequence) ((ArrayAdapter) argument).getItem(which));
                if (which == 0) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                if (which == 1) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                return;
            case 3:
                ((SearchCaseDialogClickListener) target).valueView.setText((CharSequence) ((ArrayAdapter) argument).getItem(which));
                if (which == 0) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                if (which == 1) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                return;
            case 4:
                ((SearchTypeDialogClickListener) target).valueView.setText((CharSequence) ((ArrayAdapter) argument).getItem(which));
                if (which == 0) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                if (which == 1) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                if (which == 2) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                return;
            case 5: {
                ((RecordTypeDialogClickListener) target).valueView.setText((CharSequence) ((ArrayAdapter) argument).getItem(which));
                if (which == 0) {
                    boolean editing = AutoTimerEditFragment.flag;
                    throw null;
                }
                boolean editing = AutoTimerEditFragment.flag;
                throw null;
            }
            case 6: {
                ((UniqueDescDialogClickListener) target).valueView.setText((CharSequence) ((ArrayAdapter) argument).getItem(which));
                boolean editing = AutoTimerEditFragment.flag;
                throw null;
            }
            case 7: {
                boolean editing = AutoTimerEditFragment.flag;
                ((EditText) argument).getText().toString();
                throw null;
            }
            case 8: {
                boolean editing = AutoTimerEditFragment.flag;
                ((EditText) argument).getText().toString();
                throw null;
            }
            case 9: {
                boolean editing = AutoTimerEditFragment.flag;
                ((EditText) argument).getText().toString();
                throw null;
            }
            case 10: {
                boolean editing = AutoTimerEditFragment.flag;
                ((EditText) argument).getText().toString();
                throw null;
            }
            case 11:
                ((DreamFragment) argument).onCreateContent();
                return;
            case 12: {
                // The user types a 1-based position, which is turned into a 0-based index: "1"
                // gives 0 and "5" gives 4. Empty input does nothing, and non-numeric text makes
                // parseInt throw a NumberFormatException.
                int pos;
                EditText input = (EditText) argument;
                String value5 = input.getText().toString();
                if (value5 != null && value5.length() > 0) {
                    pos = Integer.parseInt(input.getText().toString()) - 1;
                    PositionDialog positionDialog = (PositionDialog) target;
                    // In relative mode a negative index is clamped to 0 for both radio and TV
                    // services, so "0" becomes position 0; the task then moves the whole bouquet
                    // by title.
                    if (positionDialog.relative) {
                        if (positionDialog.service.radio)
                            pos += 0;
                        if (positionDialog.service.radio && pos < 0) {
                            pos = 0;
                        } else if (!positionDialog.service.radio && pos < 0) {
                            pos = 0;
                        }
                        // The last MoveBouquetTask argument is the inverse of the radio flag, and
                        // it is passed the same way to ProgramTask below.
                        TaskManager.getInstance(positionDialog.getHostActivity()).addTask(new MoveBouquetTask("Move bq " + positionDialog.service.getTitle() + " to " + pos, positionDialog.service, positionDialog.service.getTitle(), pos, !positionDialog.service.radio));
                    } else {
                        // In non-relative mode a single service is moved inside its source list,
                        // and the index is passed on without clamping.
                        TaskManager.getInstance(positionDialog.getHostActivity()).addTask(new ProgramTask("Move svc " + positionDialog.sourceList.getServiceRef() + " to " + pos, positionDialog.sourceList, positionDialog.service, pos, !positionDialog.service.radio));
                    }
                }
                break;
            }
            case 13: {
                String value6 = ((EditText) argument).getText().toString();
                CustomSearchDialog searchDialog = (CustomSearchDialog) target;
                // The text is stored under "customsearch" before the service check, so the
                // template is kept even when no event is attached; case 16 writes the same key.
                Prefs.getInstance(searchDialog.getHostActivity()).putString("customsearch", value6);
                if (searchDialog.service != null) {
                    AppUtils appUtils = AppUtils.getInstance(searchDialog.getHostActivity());
                    ProgramEvent serviceEvent = searchDialog.service;
                    Activity context = searchDialog.getHostActivity();
                    try {
                        // Falls back to the service name when the cleaned title is null or blank,
                        // so a channel with no current event can still be searched.
                        String searchTerm = AppUtils.cleanText(serviceEvent.getTitle());
                        if (searchTerm == null || searchTerm.trim().length() == 0)
                            searchTerm = AppUtils.cleanText(serviceEvent.getServiceName());
                        // String.replace substitutes every "<title>" placeholder with the
                        // URL-encoded term. For example, "search?q=<title>" with the title "News
                        // Night" yields "search?q=" followed by the encoded title.
                        String url = value6.replace("<title>", WebifConnection.urlEncode(searchTerm));
                        Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        context.startActivity(webIntent);
                    } catch (Exception e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 14: {
                Activity context2 = (Activity) argument;
                DataDeleteDialog deleteDialog = (DataDeleteDialog) target;
                // The progress dialog is shown at once and passed to DataDeleteTask, which runs on
                // executor 0 so the deletion stays off the UI thread.
                ProgressDialog progressDialog = ProgressDialog.show(context2, deleteDialog.getHostActivity().getString(R.string.please_wait), deleteDialog.getHostActivity().getString(R.string.deleting_data));
                boolean timer = deleteDialog.timerCheckBox.isChecked();
                boolean movies = deleteDialog.moviesCheckBox.isChecked();
                boolean picons = deleteDialog.piconsCheckBox.isChecked();
                boolean epg = deleteDialog.epgCheckBox.isChecked();
                boolean covers = deleteDialog.coverCheckBox.isChecked();
                boolean searches = deleteDialog.searchHistoryCheckBox.isChecked();
                boolean bouquets = deleteDialog.bouquetsCheckBox.isChecked();
                boolean nicknames = deleteDialog.providerCheckBox.isChecked();
                boolean locations = deleteDialog.locationsCheckBox.isChecked();
                // The constructor takes the flags in a different order from the one in which they
                // are read (epg, movies, picons, timer, covers, searches, bouquets, nicknames,
                // locations), so keep this order if the parameters change.
                new DataDeleteTask(context2, deleteDialog, progressDialog, epg, movies, picons, timer, covers, searches, bouquets, nicknames, locations).executeOnExecutor(AppUtils.getInstance(deleteDialog.getHostActivity()).getExecutor(0));
                break;
            }
            case 15: {
                ArrayList tagList = new ArrayList();
                // All spaces are removed from the new tag, so "my tag" becomes "mytag"; an empty
                // result adds nothing.
                String tag = ((EditText) argument).getText().toString().replace(" ", "");
                // A non-empty new tag goes first, ahead of the existing rows.
                if (tag != null && tag.length() > 0) {
                    TitleHolder titleHolder = new TitleHolder();
                    titleHolder.title = tag;
                    tagList.add(titleHolder);
                }
                TagEditorDialog tagEditorDialog = (TagEditorDialog) target;
                // Existing rows are copied as typed, without removing spaces, and empty rows are
                // copied too.
                for (ViewHolder viewHolder : tagEditorDialog.tagRows) {
                    TitleHolder titleHolder = new TitleHolder();
                    titleHolder.title = viewHolder.editText.getText().toString();
                    tagList.add(titleHolder);
                }
                // The whole list, new tag plus existing rows, is queued for saving, so the saved
                // set mirrors the editor contents.
                TaskManager.getInstance(tagEditorDialog.getHostActivity()).addTask(new SaveTagsTask(tagList));
                if (tagEditorDialog.tagAdapter != null) {
                    ArrayList titles = new ArrayList();
                    for (TitleHolder titleHolder : (ArrayList<TitleHolder>) tagList) {
                        titles.add(titleHolder.title);
                    }
                    // Keys and labels receive the same list object, so each shown label is also
                    // its key.
                    tagEditorDialog.tagAdapter.keys = titles;
                    tagEditorDialog.tagAdapter.labels = titles;
                    // Failures while reshowing the tag picker are ignored; the save task has
                    // already been queued by then.
                    try {
                        tagEditorDialog.tagAdapter.show(tagEditorDialog.getFragmentManager(), "fragment_edit_tags2");
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
                return;
            }
            case 16: {
                String value7 = ((EditText) argument).getText().toString();
                // Only stores the template; nothing is searched or opened here.
                Prefs.getInstance(((SearchDialog) target).getHostActivity()).putString("customsearch", value7);
                return;
            }
            case 17: {
                UpdatePiconsDialog piconsDialog = (UpdatePiconsDialog) target;
                Activity hostActivity = piconsDialog.getHostActivity();
                // The value passed as the second PiconProgressDialog argument is the dialog theme
                // from AppUtils.
                int piconCount = AppUtils.getInstance(piconsDialog.getHostActivity()).getDialogTheme();
                piconsDialog.progressDialog = new PiconProgressDialog(hostActivity, piconCount);
                piconsDialog.progressDialog.setTitle(piconsDialog.getHostActivity().getString(R.string.please_wait));
                piconsDialog.progressDialog.setMessage(piconsDialog.getHostActivity().getString(R.string.update_picons_title));
                piconsDialog.progressDialog.setIndeterminate(false);
                // Style 1 is ProgressDialog.STYLE_HORIZONTAL; together with
                // setIndeterminate(false) it shows a bar that fills as progress is reported.
                piconsDialog.progressDialog.setProgressStyle(1);
                // A failing show is swallowed so the background update below still starts.
                try {
                    piconsDialog.progressDialog.show();
                } catch (Exception e3) {
                }
                // The task receives the activity from argument and the same progress dialog stored
                // on piconsDialog, and runs on executor 0.
                new BackgroundTask((Activity) argument, piconsDialog, piconsDialog.progressDialog).executeOnExecutor(AppUtils.getInstance(piconsDialog.getHostActivity()).getExecutor(0));
                break;
            }
            case 18: {
                ActionClickListener menuHandler = (ActionClickListener) target;
                // Without the unlock, the only entries allowed through are those named exactly
                // "ARD Portal" or whose name contains "EPG". Any other choice shows the premium
                // dialog, falls back to launchPlayer, and returns without opening HbbTV.
                if (!StringUtils.isUnlocked()) {
                    List apps = (List) argument;
                    if (!"ARD Portal".equals(((EventInfo) apps.get(which)).name) && !((EventInfo) apps.get(which)).name.contains("EPG")) {
                        PremiumDialog premiumDialog = new PremiumDialog();
                        premiumDialog.activity = menuHandler.fragment.getHostActivity();
                        try {
                            // A failing premium dialog is ignored so that the player is still
                            // launched.
                            premiumDialog.show(menuHandler.fragment.getFragmentManager(), "fragment_buy_dialog");
                        } catch (Exception e4) {
                        }
                        menuHandler.fragment.launchPlayer();
                        return;
                    }
                }
                Activity context3 = menuHandler.fragment.getHostActivity();
                Intent hbbtvIntent = new Intent(context3, HbbTVActivity.class);
                // The chosen entry's reference is sent as the "hbbtv_url" extra for HbbTVActivity.
                hbbtvIntent.putExtra("hbbtv_url", ((EventInfo) ((List) argument).get(which)).reference);
                menuHandler.fragment.getHostActivity().startActivity(hbbtvIntent);
                break;
            }
            case 19: {
                ZapFailedAction action = (ZapFailedAction) target;
                // The action is flagged as handled before it is added to the queue of the
                // TaskManager belonging to the activity in argument.
                action.handled = true;
                TaskManager.getInstance((Activity) argument).addTask(action);
                break;
            }
            case 20: {
                Service2 selectedService = (Service2) ((BouquetListAdapter) argument).getItem(which);
                // The dialog is dismissed only if onBouquetSelected succeeds; an exception leaves
                // it open and is swallowed.
                try {
                    ((BaseTimerFragment) target).onBouquetSelected(selectedService);
                    dialog.dismiss();
                    break;
                } catch (Exception e5) {
                    break;
                }
            }
            case 21: {
                // The bouquet is read from the adapter's entries list, and showBouquetDialog opens
                // the next level; on an exception the current dialog stays open.
                Bouquet label = (Bouquet) ((DialogSelectAdapter) argument).entries.get(which);
                try {
                    ((BaseTimerFragment) target).showBouquetDialog(label);
                    dialog.dismiss();
                } catch (Exception e6) {
                }
                return;
            }
            case 22: {
                AfterEventClickListener recordTypeListener = (AfterEventClickListener) target;
                // The visible label is set first. List positions then map to level strings: 0→"3",
                // 1→"1", 2→"2", 3→"0". Any other position changes only the label.
                recordTypeListener.target.setText((CharSequence) ((ArrayAdapter) argument).getItem(which));
                if (which == 0) {
                    TimerEditFragment.getTimer().level = "3";
                    return;
                } else if (which == 1) {
                    TimerEditFragment.getTimer().level = "1";
                    return;
                } else if (which == 2) {
                    TimerEditFragment.getTimer().level = "2";
                    return;
                } else if (which == 3) {
                    TimerEditFragment.getTimer().level = "0";
                    return;
                } else {
                    return;
                }
            }
            case 23: {
                RecordTypeClickListener afterEventListener = (RecordTypeClickListener) target;
                // Positions map to (subLevel, mode): 0 gives ("0","0"), 2 gives ("0","1"), and
                // every other position, including 1, gives ("1","0").
                afterEventListener.target.setText((CharSequence) ((ArrayAdapter) argument).getItem(which));
                if (which == 0) {
                    TimerEditFragment.getTimer().subLevel = "0";
                    TimerEditFragment.getTimer().mode = "0";
                    return;
                } else if (which == 2) {
                    TimerEditFragment.getTimer().subLevel = "0";
                    TimerEditFragment.getTimer().mode = "1";
                    return;
                } else {
                    TimerEditFragment.getTimer().subLevel = "1";
                    TimerEditFragment.getTimer().mode = "0";
                    return;
                }
            }
            case 24: {
                String startText = ((EditText) argument).getText().toString();
                // Empty input keeps the previous start padding, and non-numeric text makes
                // Integer.valueOf throw a NumberFormatException. This branch writes the static
                // timer field directly, while cases 22 and 23 go through getTimer().
                if (startText.length() > 0)
                    TimerEditFragment.timer.startPadding = Integer.valueOf(startText);
                LocationDialog locationDialog = ((BeforeOffsetClickListener) target).fragment;
                int NO_OFFSET = LocationDialog.NO_OFFSET;
                // Refreshes the offset labels so the dialog shows the new padding.
                locationDialog.updateOffsetLabels();
                return;
            }
            case 25: {
                String endText = ((EditText) argument).getText().toString();
                // Mirrors case 24 for the end padding: empty text keeps the old value.
                if (endText.length() > 0)
                    TimerEditFragment.timer.endPadding = Integer.valueOf(endText);
                LocationDialog locationDialog2 = ((AfterOffsetClickListener) target).fragment;
                int NO_OFFSET2 = LocationDialog.NO_OFFSET;
                locationDialog2.updateOffsetLabels();
                return;
            }
            case 26: {
                DatePicker picker;
                DatePickerDialog pickerDialog = (DatePickerDialog) argument;
                // A null date dialog skips the callback entirely.
                if (pickerDialog != null) {
                    picker = pickerDialog.getDatePicker();
                    // Only year, month and day are replaced, so the time-of-day fields keep the
                    // values of the current moment. Months are 0-based in both DatePicker and
                    // Calendar, so they pass through unchanged.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, picker.getYear());
                    c.set(Calendar.MONTH, picker.getMonth());
                    c.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
                    DatePickerFragment pickerFragment = (DatePickerFragment) target;
                    DateCallback dialogTask = pickerFragment.listener;
                    Date date = c.getTime();
                    // The fragment tag must be a numeric string; it tells the callback which date
                    // field changed, and a non-numeric tag makes parseInt throw.
                    dialogTask.onDateChanged2(Integer.parseInt(pickerFragment.getTag()), date);
                    return;
                }
                break;
            }
            case 27: {
                // The dialog here must be a Dialog, because its context is used to restart the
                // service.
                Context context = ((Dialog) dialog).getContext();
                Intent bserviceInit = new Intent(context, BackgroundService.class);
                bserviceInit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bserviceInit.putExtra("UPDATE_EPG", true);
                bserviceInit.putExtra("UPDATE_MOVIELINK", true);
                // A boolean extra keyed by the bouquet's name is added next to the EPG and
                // movie-link update flags.
                bserviceInit.putExtra(((Bouquet) argument).bouquetName, true);
                // The running BackgroundService is stopped before the start request, which then
                // carries the update extras.
                context.stopService(new Intent(context, BackgroundService.class));
                AppUtils.getInstance(context).startServiceCompat(context, bserviceInit);
                return;
            }
            default:
                try {
                    ((TimePickerDialog) argument).onClick((TimePickerDialog) argument, -1);
                    ((TimePickerDialog2) target).applyTime();
                    return;
                } catch (Exception e7) {
                    return;
                }
        }
    }
}
