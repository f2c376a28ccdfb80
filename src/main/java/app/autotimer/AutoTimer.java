/*
 * One autotimer: a stored search that makes the receiver record every matching event. Filled from
 * the OpenWebif autotimer XML (TimerParser), from Tvheadend's /api/dvr/autorec/grid
 * (JsonResponseParser kind 9) or from a row of the autotimer table (AutoTimerAdapter), and
 * written back by Database.replaceAutotimers. title is the name shown in lists, match the search
 * text; the list fields are joined into the table's text columns by the *String getters
 * (services and bouquets with ",", conditions as "where=value" with ";"). EventSearchQuery, the
 * app's own saved search, overrides those getters with its own lists.
 */
package app.autotimer;

import app.epg.ProgramEvent;
import app.format.Database;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoTimer extends ProgramEvent {
    public String autoTimerId;
    public String match;
    public boolean enabled;
    public String after;
    public String before;
    public String afterEvent;
    public int counter;
    public String counterFormat;
    public String encoding;
    public String timerFrom;
    public String timerTo;
    public String lastActivation;
    public String lastBegin;
    public String left;
    public String location;
    public String offset;
    public String searchCase;
    public String searchType;
    public int maxDuration;
    public int overrideAlternatives;
    public int searchDuplicateDescription;
    public int avoidDuplicateDescription;
    public int endTime;
    public boolean justPlay;
    public boolean series;
    public boolean vps;
    public String tags;
    public String startExtra;
    public String stopExtra;
    public boolean placeholder;
    public final ArrayList serviceRefs = new ArrayList();
    public final ArrayList bouquets = new ArrayList();
    public final ArrayList includes = new ArrayList();
    public final ArrayList excludes = new ArrayList();
    public final ArrayList afterEvents = new ArrayList();

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = "yes".equals(enabled) || "1".equals(enabled);
    }

    /**
     * A Tvheadend autorec names at most one channel (its uuid); an empty value means any channel.
     */
    public void setChannel(String channel) {
        if (channel != null && channel.length() > 0) {
            this.serviceRefs.add(channel);
        }
    }

    public final void setMaxDuration(String maxDuration) {
        try {
            this.maxDuration = Integer.parseInt(maxDuration);
        } catch (Exception e) {
            this.maxDuration = 0;
        }
    }

    /**
     * The padding before the start in minutes; "0" while none was read.
     */
    public final String computeStartExtra() {
        return this.startExtra != null ? this.startExtra : "0";
    }

    /**
     * The padding after the end in minutes; "0" while none was read.
     */
    public final String computeStopExtra() {
        return this.stopExtra != null ? this.stopExtra : "0";
    }

    /**
     * Keeps offset, the "before,after" padding the autotimer table stores, in step with the extras.
     */
    public final void recalculateTimes() {
        this.offset = computeStartExtra() + "," + computeStopExtra();
    }

    public List getServiceRefs() {
        return this.serviceRefs;
    }

    public String getServiceRefsString() {
        return join(this.serviceRefs, ",");
    }

    public String getChannelRefsString() {
        return join(this.bouquets, ",");
    }

    /**
     * The exclude conditions as "where=value" entries joined by ";".
     */
    public String getFiltersString() {
        return joinParams(this.excludes);
    }

    /**
     * The include conditions as "where=value" entries joined by ";".
     */
    public String getTagsString() {
        return joinParams(this.includes);
    }

    public List getIncludeFilters() {
        return this.includes;
    }

    public List getExcludeFilters() {
        return this.excludes;
    }

    public final String getIncludeFilterSummary(String one, String many, String none) {
        return summarize(this.includes, one, many, none);
    }

    public final String getExcludeFilterSummary(String one, String many, String none) {
        return summarize(this.excludes, one, many, none);
    }

    /**
     * The date span: after is its first day, before its last (null: unlimited), both kept as
     * seconds since 1970 as the autotimer XML has them.
     */
    public void setStartDate(Date date) {
        this.after = date != null ? String.valueOf(date.getTime() / 1000L) : null;
    }

    public final void setAfter(Date date) {
        setStartDate(date);
    }

    public Date getStartDate() {
        return toDate(this.after);
    }

    public void setEndDate(Date date) {
        this.before = date != null ? String.valueOf(date.getTime() / 1000L) : null;
    }

    public final void setBefore(Date date) {
        setEndDate(date);
    }

    public Date getEndDate() {
        return toDate(this.before);
    }

    public final boolean hasDateSpan() {
        return getStartDate() != null;
    }

    /**
     * The time span of day, from and to as the time format writes them.
     */
    public final boolean hasTimeSpan() {
        return this.timerFrom != null && this.timerFrom.length() > 0 && this.timerTo != null && this.timerTo.length() > 0;
    }

    public final String getTimeSpanFrom() {
        return this.timerFrom;
    }

    public final void setTimeSpanFrom(String from) {
        this.timerFrom = from;
    }

    public final String getTimeSpanTo() {
        return this.timerTo;
    }

    public final void setTimeSpanTo(String to) {
        this.timerTo = to;
    }

    public final void setServices(List services) {
        this.serviceRefs.clear();
        this.serviceRefs.addAll(services);
    }

    public final void setBouquets(List bouquets) {
        this.bouquets.clear();
        this.bouquets.addAll(bouquets);
    }

    private static Date toDate(String seconds) {
        try {
            return seconds != null && seconds.length() > 0 ? new Date(Long.parseLong(seconds) * 1000L) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String summarize(List filters, String one, String many, String none) {
        if (filters.size() == 0) {
            return none;
        }
        return filters.size() + " " + (filters.size() == 1 ? one : many);
    }

    /**
     * Changes whenever a value shown or stored for the autotimer changes, so list updates can tell
     * an edited autotimer from an unchanged one.
     */
    public final String getFingerprint() {
        return this.autoTimerId + "|" + this.title + "|" + this.match + "|" + this.enabled + "|" + this.timerFrom + "|" + this.timerTo + "|"
                + this.location + "|" + this.offset + "|" + this.tags + "|" + getServiceRefsString() + "|" + getChannelRefsString() + "|"
                + getTagsString() + "|" + getFiltersString() + "|" + this.after + "|" + this.before + "|" + this.afterEvent + "|" + this.counter + "|"
                + this.counterFormat + "|" + this.encoding + "|" + this.searchCase + "|" + this.searchType + "|" + this.maxDuration + "|"
                + this.overrideAlternatives + "|" + this.searchDuplicateDescription + "|" + this.avoidDuplicateDescription + "|" + this.endTime + "|"
                + this.justPlay + "|" + this.series + "|" + this.vps + "|" + this.startExtra + "|" + this.stopExtra + "|" + join(this.afterEvents, ",");
    }

    private static String join(List list, String separator) {
        StringBuilder builder = new StringBuilder();
        for (Object item : list) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    private static String joinParams(List params) {
        StringBuilder builder = new StringBuilder();
        for (AutoTimerParam param : (List<AutoTimerParam>) params) {
            if (builder.length() > 0) {
                builder.append(";");
            }
            builder.append(param.getKey()).append("=").append(Database.escapeQuotes(param.getValue().replace(";", "").replace("=", "")));
        }
        return builder.toString();
    }
}
