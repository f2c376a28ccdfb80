/*
 * Holds one timer as plain public fields. It is filled either from a ProgramEvent by the copying
 * constructor, or field by field through the string setters, which parse leniently and leave a
 * field unchanged when its text does not parse. toTimer turns it back into a ProgramEvent.
 * beginMillis and endMillis are minute-truncated when the string setters fill them, but the
 * constructor copies them unchanged from the event's keys.
 */
package app.timer.edit;

import java.util.Date;

import app.epg.ProgramEvent;
import app.parser.LogParser;

/**
 * Timer data, convertible to and from a {@link ProgramEvent}.
 */
public final class TimerData {
    public String url;
    public long endMillis;
    public long beginMillis;
    public Date begin;
    public Date end;
    public String channelName;
    public String tags;
    public String title2;
    public int priority;
    public int marginBefore;
    public int marginAfter;
    public int durationMinutes;
    public String name;
    public String directory;
    public String title;
    public String shortText;
    public String serviceName;
    public int weekdays;
    public int repeat;
    public boolean isActive = false;
    public String id;
    public boolean isDisabled = false;
    public String location;
    public Date lastUpdate;
    public String serviceRef;
    public String subtitle;
    public Date lastTriggered = null;
    public String tag;
    public String autoTimerName = null;
    public int maxDuration;
    public Integer startOffset;
    public Integer endOffset;
    public int state;
    public int interval;

    public TimerData() {
    }

    /**
     * Works on a copy, so the caller's Date is unchanged, and sets its seconds field to zero; for
     * example, 12:34:56 maps to 12:34:00. A null date gives 0.
     */
    public static long toMillisTruncated(final Date date) {
        if (date != null) {
            final Date truncated = new Date(date.getTime());
            truncated.setSeconds(0);
            return truncated.getTime();
        }
        return 0;
    }

    public boolean isSameAs(final TimerData timerData) {
        // Matches only when the names are equal, then the service references, then the begin
        // times. getNameOrEmpty turns a null title2 into an empty string, so a null reference and
        // an empty one match. A null begin on the other timer matches any begin.
        if (timerData != null && timerData.name != null && timerData.name.equals(this.name)) {
            if (timerData.getNameOrEmpty() == null || timerData.getNameOrEmpty().equals(this.getNameOrEmpty())) {
                if (timerData.begin == null || (this.begin != null && timerData.begin.getTime() == this.begin.getTime())) {
                    return true;
                }
            }
        }
        return false;
    }

    // convert to a program event
    public ProgramEvent toTimer() {
        final ProgramEvent output = new ProgramEvent();
        output.setTitle(this.name);
        output.setPrimaryName(this.directory);
        output.setSecondaryName(this.url);
        output.setStart(this.begin);
        output.setEnd(this.end);
        output.setServiceName(this.serviceName);
        // title2 holds the service reference in both directions of the conversion.
        output.setServiceRef(this.title2);
        // Numeric fields are stored in the event as strings: level, status, subLevel, mode and
        // subtype carry the after margin, priority, before margin, repeat and max duration. The
        // copying constructor parses all of these back except subtype.
        output.level = this.marginAfter + "";
        output.status = this.priority + "";
        output.kind = this.id;
        output.subLevel = String.valueOf(this.marginBefore);
        output.mode = String.valueOf(this.repeat);
        output.setFolder(this.location);
        output.subtype = String.valueOf(this.maxDuration);
        output.info = this.tags;
        output.isTimer = true;
        output.favorite = this.isActive;
        output.recorded = this.isDisabled;
        output.lastUpdated = this.lastTriggered;
        // The event's subtitle takes title, and the copying constructor does not read it back.
        output.subtitle = this.title;
        output.startPadding = this.startOffset;
        output.endPadding = this.endOffset;
        return output;
    }

    /**
     * If priority or either margin fails to parse, that field falls back to 0. Any other failure
     * inside the outer block stops copying at that point, leaving the remaining fields at their
     * defaults. repeat is parsed last, so a bad mode leaves only repeat at 0.
     */
    public TimerData(final ProgramEvent dbEvent) {
        this.id = dbEvent.kind;
        try {
            this.priority = Integer.parseInt(dbEvent.status);
        } catch (final Exception e) {
            this.priority = 0;
        }
        try {
            this.begin = dbEvent.start;
            this.beginMillis = dbEvent.startKey;
            this.end = dbEvent.end;
            // A missing end takes the begin time, so the end is never null unless the begin is.
            if (this.end == null) {
                this.end = this.begin;
            }
            this.endMillis = dbEvent.endKey;
            try {
                this.marginBefore = Integer.parseInt(dbEvent.getSubLevel());
            } catch (final Exception e) {
                this.marginBefore = 0;
            }
            try {
                this.marginAfter = Integer.parseInt(dbEvent.getLevel());
            } catch (final Exception e) {
                this.marginAfter = 0;
            }
            // Integer division drops partial minutes; for example, 5430 seconds gives 90.
            this.durationMinutes = dbEvent.durationSeconds / 60;
            this.name = dbEvent.getTitle();
            this.directory = dbEvent.primaryName;
            this.url = dbEvent.secondaryName;
            this.tags = dbEvent.getInfo();
            this.title2 = dbEvent.getServiceRef();
            this.location = dbEvent.folder;
            this.serviceName = dbEvent.getServiceName();
            this.isActive = dbEvent.isFavorite();
            this.isDisabled = dbEvent.recorded;
            this.lastTriggered = dbEvent.lastUpdated;
            this.startOffset = dbEvent.startPadding;
            this.endOffset = dbEvent.endPadding;
            this.repeat = Integer.parseInt(dbEvent.mode);
        } catch (final Exception ignored) {

        }
    }

    public String getNameOrEmpty() {
        return this.title2 == null ? "" : this.title2;
    }

    public int computeHash() {
        // Joins name, begin millis and service reference into one string before hashing, so a null
        // name or reference adds the text "null".
        return (this.name + this.beginMillis + this.title2).hashCode();
    }

    public boolean isActive() {
        return this.isActive;
    }

    public boolean isUnset() {
        // Only the exact state -100 counts as unset. A state that setState never set stays 0.
        return this.state == -100;
    }

    public void setDirectory(final String directory) {
        // Unescapes XML entities, then removes every "N/A" substring, so a value of exactly "N/A"
        // becomes empty.
        this.directory = ProgramEvent.unescapeXml(directory);
        if (this.directory != null) {
            this.directory = this.directory.replace("N/A", "");
        }
    }

    public void setUrl(final String url) {
        // Same cleanup as setDirectory: XML entities are unescaped and "N/A" is removed.
        this.url = ProgramEvent.unescapeXml(url);
        if (this.url != null) {
            this.url = this.url.replace("N/A", "");
        }
    }

    public void setEnd(final String end) {
        try {
            // The input is epoch seconds, so "60" becomes 60000 ms. Unparsable or null text leaves
            // both end fields unchanged.
            this.end = new Date(Long.parseLong(end) * 1000);
            this.endMillis = toMillisTruncated(this.end);
        } catch (final Exception ignored) {

        }
    }

    public void setAutoTimerName(final String autoTimerName) {
        if (autoTimerName != null) {
            String result = LogParser.parse(autoTimerName);
            // Keeps the text after the 51-character marker phrase plus one more character,
            // trimmed, and cuts it before the first dot when that dot is not the first character.
            // For example, "…AutoTimer Foo.bar" yields "Foo". If the parsed text lacks the marker,
            // the previous name stays.
            if (result != null && result.contains("[AutoTimer] Try to add new timer based on AutoTimer")) {
                result = result.substring(
                        result.indexOf("[AutoTimer] Try to add new timer based on AutoTimer")
                                + 51 + 1)
                        .trim();
                if (result.indexOf(".") > 0) {
                    result = result.substring(0, result.indexOf("."));
                }
                this.autoTimerName = result;
            }
        } else {
            this.autoTimerName = null;
        }
    }

    public void setLocation(final String location) {
        // "None", in any letter case, is stored as an empty string; null is stored as null.
        if ("None".equalsIgnoreCase(location)) {
            this.location = "";
        } else {
            this.location = location;
        }
    }

    public void setBegin(final String begin) {
        try {
            // Same epoch-seconds parsing as setEnd; on failure, begin and beginMillis are left
            // unchanged.
            this.begin = new Date(Long.parseLong(begin) * 1000);
            this.beginMillis = toMillisTruncated(this.begin);
        } catch (final Exception ignored) {

        }
    }

    public void setState(final String completionRate) {
        try {
            this.state = Integer.parseInt(completionRate);
        } catch (final Exception ignored) {
            // not a number
        }
    }

    public void setActive(final String isActive) {
        // Only the exact strings "True", "true" and "1" mean active; anything else, including null
        // or "TRUE", sets false.
        this.isActive = "True".equals(isActive) || "true".equals(isActive) || "1".equals(isActive);
    }

    public void setDisabled(final String isDisabled) {
        this.isDisabled = "True".equals(isDisabled) || "true".equals(isDisabled) || "1".equals(isDisabled);
    }
}
