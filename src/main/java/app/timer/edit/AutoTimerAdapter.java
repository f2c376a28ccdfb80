/*
 * Lists auto-timers stored in the app database in a RecyclerView, built on the cursor-driven
 * EventListAdapter. openCursor supplies the rows and also stores the row count in preferences.
 * createColumns resolves every column index once per cursor, and createItem uses that map to turn
 * each row into an AutoTimer. It parses counters, flags and the comma- or semicolon-separated
 * lists along the way. bothNull decides whether two items count as the same. onBindViewHolder
 * draws the title, the match text, and a colour and icon that depend on the enabled state.
 */
package app.timer.edit;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerParam;
import app.connection.AppPreferences;
import app.epg.ProgramEvent;
import app.epg.list.ColumnMap;
import app.epg.list.EpgAdapterHost;
import app.epg.list.EventListAdapter;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Collections;

public final class AutoTimerAdapter extends EventListAdapter {
    public static final int DEFAULT_VALUE = 0;
    public final Context context;
    public final int disabledTitleColor;
    public final int layoutResId;
    public final int maxTextWidth;
    public final int titleColor;

    @Override
    public final boolean isContextMode() {
        return true;
    }

    /**
     * The activity is kept for resource lookups and theme colours, while parentActivity goes to
     * the base class. The initial refresh runs last, after the layout, width, colours and the
     * "AutoTimerList" list key are all set.
     */
    public AutoTimerAdapter(Activity activity, int i, Activity parentActivity, TimerPagerFragment timerPagerFragment, RecyclerView recyclerView, AutoTimerDiffCallback fragmentNavigator, EpgAdapterHost epgAdapterHost, int i2) {
        super(parentActivity, timerPagerFragment, recyclerView, fragmentNavigator, epgAdapterHost, i2);
        this.layoutResId = i;
        this.bouquetName = "AutoTimerList";
        this.context = activity;
        // Text width is the screen width less 100 dp. For example, a 1080 px screen at 3 px per dp
        // gives 1080 - 300 = 780 px.
        this.maxTextWidth = AppUtils.current().getScreenWidth() - AppUtils.dpToPx(100);
        this.titleColor = AppUtils.getInstance(activity).getThemeColor(R.attr.color_text_title);
        this.disabledTitleColor = AppUtils.getInstance(activity).getThemeColor(R.attr.color_text_title_disabled);
        refresh(null, null, false);
    }

    @Override
    public final Cursor openCursor() {
        Context context = this.context;
        // Each time a cursor is opened, its row count is written to "last_count_autotimer", so the
        // stored value follows the latest query.
        Cursor cursor = AppUtils.getInstance(context).database.getAutoTimers();
        AppPreferences.init(context).setInt(cursor.getCount(), "last_count_autotimer");
        return cursor;
    }

    @Override
    public final boolean bothNull(ProgramEvent programEvent, ProgramEvent programEvent2) {
        if (super.bothNull(programEvent, programEvent2)) {
            return true;
        }
        // If the base check did not match, two items count as equal only when both are non-null
        // and their auto-timer id, title and fingerprint are each non-null on the first item and
        // equal. A null in any of those fields on the first item makes the result false.
        if (programEvent == null || programEvent2 == null || ((AutoTimer) programEvent).autoTimerId == null || !((AutoTimer) programEvent).autoTimerId.equals(((AutoTimer) programEvent2).autoTimerId) || programEvent.getTitle() == null || !programEvent.getTitle().equals(programEvent2.getTitle()) || ((AutoTimer) programEvent).getFingerprint() == null || !((AutoTimer) programEvent).getFingerprint().equals(((AutoTimer) programEvent2).getFingerprint())) {
            return false;
        }
        return true;
    }

    @Override
    public final void scrollTo(int i) {
        reset(i);
        // The list position is saved under the "AutoTimerList" key only while a fragment is
        // attached. The data is reloaded in either case.
        if (this.fragment != null) {
            DreamFragment.saveListPosition(this.listView, this.bouquetName);
        }
        refresh(null, null, false);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        TimerViewHolder viewHolder2 = (TimerViewHolder) viewHolder;
        AutoTimer autoTimer = (AutoTimer) getItemAt(i, true);
        // Placeholder rows get empty texts and return early, so width, colour and icon are not
        // touched for them.
        if (autoTimer.placeholder) {
            viewHolder2.eventName.setText("");
            viewHolder2.eventTime.setText("");
            return;
        }
        viewHolder2.eventName.setMaxWidth(this.maxTextWidth);
        viewHolder2.eventTime.setMaxWidth(this.maxTextWidth);
        viewHolder2.eventName.setText(autoTimer.getTitle());
        // Enabled auto-timers use the normal title colour and the enabled icon. Disabled ones use
        // the disabled colour and icon, both taken from theme attributes.
        if (autoTimer.isEnabled()) {
            viewHolder2.eventName.setTextColor(this.titleColor);
            boolean reload = DreamFragment.forceReload;
            viewHolder2.statusButton.setImageDrawable(AppUtils.getInstance(null).getThemeDrawable(R.attr.icon_autotimer_enabled));
        } else {
            viewHolder2.eventName.setTextColor(this.disabledTitleColor);
            boolean reload = DreamFragment.forceReload;
            viewHolder2.statusButton.setImageDrawable(AppUtils.getInstance(null).getThemeDrawable(R.attr.icon_autotimer_disabled));
        }
        viewHolder2.eventTime.setText(autoTimer.match);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TimerViewHolder(LayoutInflater.from(this.activity).inflate(this.layoutResId, viewGroup, false));
    }

    @Override
    public final ProgramEvent newEventItem() {
        return new AutoTimer();
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any named column is missing, so the
     * query must return every one of these columns.
     */
    @Override
    public final ColumnMap createColumns(Cursor cursor) {
        ColumnIndexes columnIndexes = new ColumnIndexes();
        columnIndexes.aid = cursor.getColumnIndexOrThrow("aid");
        columnIndexes.title = cursor.getColumnIndexOrThrow("title");
        columnIndexes.match = cursor.getColumnIndexOrThrow("match");
        columnIndexes.enabled = cursor.getColumnIndexOrThrow("enabled");
        columnIndexes.after = cursor.getColumnIndexOrThrow("after");
        columnIndexes.afterEvent = cursor.getColumnIndexOrThrow("afterevent");
        columnIndexes.before = cursor.getColumnIndexOrThrow("before");
        columnIndexes.counter = cursor.getColumnIndexOrThrow("counter");
        columnIndexes.counterFormat = cursor.getColumnIndexOrThrow("counterformat");
        columnIndexes.encoding = cursor.getColumnIndexOrThrow("encoding");
        columnIndexes.timerFrom = cursor.getColumnIndexOrThrow("timerfrom");
        columnIndexes.lastActivation = cursor.getColumnIndexOrThrow("lastactivation");
        columnIndexes.lastBegin = cursor.getColumnIndexOrThrow("lastbegin");
        columnIndexes.left = cursor.getColumnIndexOrThrow("left");
        columnIndexes.location = cursor.getColumnIndexOrThrow("location");
        columnIndexes.maxDuration = cursor.getColumnIndexOrThrow("maxduration");
        columnIndexes.offset = cursor.getColumnIndexOrThrow("offset");
        columnIndexes.overrideAlternatives = cursor.getColumnIndexOrThrow("overridealtern");
        columnIndexes.searchCase = cursor.getColumnIndexOrThrow("searchcase");
        columnIndexes.searchType = cursor.getColumnIndexOrThrow("searchtype");
        columnIndexes.series = cursor.getColumnIndexOrThrow("series");
        columnIndexes.timerTo = cursor.getColumnIndexOrThrow("timerto");
        columnIndexes.vps = cursor.getColumnIndexOrThrow("vps");
        columnIndexes.searchDuplicateDescription = cursor.getColumnIndexOrThrow("searchduplicatedesc");
        columnIndexes.avoidDuplicate = cursor.getColumnIndexOrThrow("avoidduplicate");
        columnIndexes.justPlay = cursor.getColumnIndexOrThrow("justplay");
        columnIndexes.endTime = cursor.getColumnIndexOrThrow("endtime");
        columnIndexes.serviceRefs = cursor.getColumnIndexOrThrow("servicerefs");
        columnIndexes.bouquets = cursor.getColumnIndexOrThrow("bouquets");
        columnIndexes.exclude = cursor.getColumnIndexOrThrow("exclude");
        columnIndexes.include = cursor.getColumnIndexOrThrow("include");
        columnIndexes.link = cursor.getColumnIndexOrThrow("link");
        columnIndexes.tags = cursor.getColumnIndexOrThrow("tags");
        return columnIndexes;
    }

    @Override
    public final ProgramEvent createItem(Cursor cursor, ColumnMap columnMap) {
        ColumnIndexes columnIndexes = (ColumnIndexes) columnMap;
        AutoTimer autoTimer = new AutoTimer();
        autoTimer.autoTimerId = cursor.getString(columnIndexes.aid);
        autoTimer.title = cursor.getString(columnIndexes.title);
        autoTimer.match = cursor.getString(columnIndexes.match);
        // The enabled flag is true only when the stored integer is exactly 1. Any other value,
        // such as 2, reads as false.
        autoTimer.enabled = EventListAdapter.unboxOrZero(Integer.valueOf(cursor.getInt(columnIndexes.enabled))) == 1;
        autoTimer.after = cursor.getString(columnIndexes.after);
        autoTimer.afterEvent = cursor.getString(columnIndexes.afterEvent);
        autoTimer.before = cursor.getString(columnIndexes.before);
        String string = cursor.getString(columnIndexes.counter);
        // A null or non-numeric counter makes parseInt throw, and the counter then falls back to
        // 0. For example, "abc" gives 0 and "5" gives 5.
        try {
            autoTimer.counter = Integer.parseInt(string);
        } catch (Exception unused) {
            autoTimer.counter = 0;
        }
        autoTimer.counterFormat = cursor.getString(columnIndexes.counterFormat);
        autoTimer.encoding = cursor.getString(columnIndexes.encoding);
        autoTimer.timerFrom = cursor.getString(columnIndexes.timerFrom);
        autoTimer.lastActivation = cursor.getString(columnIndexes.lastActivation);
        autoTimer.lastBegin = cursor.getString(columnIndexes.lastBegin);
        autoTimer.left = cursor.getString(columnIndexes.left);
        autoTimer.location = cursor.getString(columnIndexes.location);
        autoTimer.maxDuration = EventListAdapter.unboxOrZero(cursor.getInt(columnIndexes.maxDuration));
        autoTimer.offset = cursor.getString(columnIndexes.offset);
        String string2 = cursor.getString(columnIndexes.overrideAlternatives);
        // The override value is set only for a non-empty numeric string. Otherwise it keeps the
        // value a new AutoTimer starts with.
        if (string2 != null) {
            try {
                if (string2.length() > 0) {
                    autoTimer.overrideAlternatives = Integer.parseInt(string2);
                }
            } catch (Exception unused2) {
            }
        }
        autoTimer.searchCase = cursor.getString(columnIndexes.searchCase);
        autoTimer.searchType = cursor.getString(columnIndexes.searchType);
        autoTimer.series = EventListAdapter.unboxOrZero(Integer.valueOf(cursor.getInt(columnIndexes.series))) == 1;
        autoTimer.timerTo = cursor.getString(columnIndexes.timerTo);
        String string3 = cursor.getString(columnIndexes.vps);
        // VPS is on only for the exact strings "yes" or "1". "true", "Yes" or null all give false.
        autoTimer.vps = "yes".equals(string3) || "1".equals(string3);
        autoTimer.searchDuplicateDescription = EventListAdapter.unboxOrZero(cursor.getInt(columnIndexes.searchDuplicateDescription));
        autoTimer.avoidDuplicateDescription = EventListAdapter.unboxOrZero(cursor.getInt(columnIndexes.avoidDuplicate));
        autoTimer.justPlay = EventListAdapter.unboxOrZero(Integer.valueOf(cursor.getInt(columnIndexes.justPlay))) == 1;
        autoTimer.endTime = EventListAdapter.unboxOrZero(cursor.getInt(columnIndexes.endTime));
        String string4 = cursor.getString(columnIndexes.serviceRefs);
        ArrayList serviceRefs = autoTimer.serviceRefs;
        // A non-empty value is split on commas and appended. For example, "a,b" adds "a" and "b".
        // A null or empty value clears the list.
        if (string4 != null && string4.length() != 0) {
            Collections.addAll(serviceRefs, string4.split(","));
        } else {
            serviceRefs.clear();
        }
        String string5 = cursor.getString(columnIndexes.bouquets);
        ArrayList bouquets = autoTimer.bouquets;
        if (string5 != null && string5.length() != 0) {
            Collections.addAll(bouquets, string5.split(","));
        } else {
            bouquets.clear();
        }
        // The exclude list is cleared first. The value is split on ";" and each part is cut at its
        // first "=". For example, "title=News;x;a=b=c" gives key "title" with value "News", and
        // key "a" with value "b=c". The part "x" has no "=" and is skipped.
        String string6 = cursor.getString(columnIndexes.exclude);
        ArrayList excludes = autoTimer.excludes;
        excludes.clear();
        if (string6 != null && string6.length() > 0) {
            for (String str : string6.split(";")) {
                if (str.contains("=")) {
                    AutoTimerParam autoTimerParam = new AutoTimerParam();
                    autoTimerParam.setKey(str.substring(0, str.indexOf("=")));
                    autoTimerParam.value = str.substring(str.indexOf("=") + 1);
                    excludes.add(autoTimerParam);
                }
            }
        }
        // Includes are parsed the same way as excludes: separated by ";", split at the first "=",
        // and parts without "=" are dropped.
        String string7 = cursor.getString(columnIndexes.include);
        ArrayList includes = autoTimer.includes;
        includes.clear();
        if (string7 != null && string7.length() > 0) {
            for (String str2 : string7.split(";")) {
                if (str2.contains("=")) {
                    AutoTimerParam autoTimerParam2 = new AutoTimerParam();
                    autoTimerParam2.setKey(str2.substring(0, str2.indexOf("=")));
                    autoTimerParam2.value = str2.substring(str2.indexOf("=") + 1);
                    includes.add(autoTimerParam2);
                }
            }
        }
        cursor.getInt(columnIndexes.link);
        autoTimer.tags = cursor.getString(columnIndexes.tags);
        return autoTimer;
    }

    @Override
    public final int getMenuRes() {
        return R.menu.menu_actionbar_autotimer;
    }

    /**
     * Returns a string resource id, the empty-list message, rather than a layout id.
     */
    @Override
    public final int getLayoutId() {
        return R.string.no_autotimer_empty;
    }
}
