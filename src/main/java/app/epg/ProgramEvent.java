/*
 * Models one schedule entry with its start and end times, display names, service ref, recording
 * folder and flags; Bouquet and Service2 extend it. The setters normalise their input: names are
 * XML-unescaped, and any change to start or end refreshes the minute keys. setStartTime,
 * setDurationMinutes, setEnd and updateEndTime keep start, end and durationSeconds consistent with
 * one another. Matching methods compare titles, service refs, start times, tags and parents to
 * recognise the same or a duplicate event. Formatted times come from Database formatters, and
 * several methods are plain aliases of others.
 */
package app.epg;

import android.graphics.Bitmap;

import java.util.Date;

import app.AppUtils;
import app.StringUtils;
import app.format.Database;
import app.time.DateFormatter;

public class ProgramEvent {
   public String tag;
   public Long eventId;
   public Date start;
   public Date end;
   /**
    * Length in seconds. It defaults to 0, so end equals start until a duration or an end is given.
    */
   public int durationSeconds;
   /**
    * Start in milliseconds with the seconds field cleared, 0 when start is null; setStart,
    * setStartTime and the copy constructor refresh it.
    */
   public long startKey;
   /**
    * Same rounding as startKey, applied to end; setEnd, updateEndTime and the copy constructor
    * refresh it.
    */
   public long endKey;
   public String note;
   public String title;
   public String subtitle;
   public String shortDescription;
   public String longDescription;
   public String serviceName;
   public String primaryName;
   public String secondaryName;
   public String serviceRef;
   public String folder;
   public String folderPath;
   /**
    * isActive treats only the string "1" as active.
    */
   public String status = "0";
   public String info = "";
   public String kind = "0";
   public String subtype = "0";
   public String level = "3";
   public String subLevel = "0";
   public String extraInfo;
   public String language;
   public String genre;
   public String mode = "0";
   public Integer rating;
   public int bitrate;
   public int channelNumber;
   public int progress;
   public ProgramEvent parent;
   public boolean flagged;
   public boolean linked;
   public boolean special;
   public boolean watched;
   public boolean favorite;
   public boolean recorded;
   public boolean recording;
   public Date lastUpdated;
   public int priority;
   /**
    * True only while the last setPriority or setScore call received a positive value.
    */
   public boolean prioritySet;
   public Integer showingPriority = 0;
   public Integer sortOrder;
   public int sortIndex;
   /**
    * Minutes added to start by getEffectiveStart.
    */
   public Integer startPadding;
   /**
    * Minutes taken off end by getEffectiveEnd.
    */
   public Integer endPadding;
   public Bitmap poster;
   public Bitmap thumbnail;
   public Float score;
   public boolean hidden;
   public boolean reminderSet;
   public Integer parentalRating;
   /**
    * Guards computeTimes so the time offset is applied only once.
    */
   public boolean timesComputed;
   public boolean isTimer;
   public Integer seenSeconds;
   public String nextTitle;
   public Date eventDate;

   // Service refs 1:64: / 1:832: and names starting with ####, ==== or ---- mark separators, not channels
   public static boolean isMarker(String ref, String name) {
      // The name prefixes are checked only when ref is non-null, so a null ref never marks an
      // entry, even with a separator-style name.
      return ref != null && (ref.startsWith("1:64:") || ref.startsWith("1:832:") || name != null && name.startsWith("####") || name != null && name.startsWith("====") || name != null && name.startsWith("----"));
   }

   // Same time with the seconds field cleared
   public static long toMinuteMillis(Date date) {
      // Only the seconds field is cleared and milliseconds are kept, so 12:30:45.500 becomes
      // 12:30:00.500; a null date gives 0.
      if (date != null) {
         Date copy = new Date(date.getTime());
         copy.setSeconds(0);
         return copy.getTime();
      } else {
         return 0L;
      }
   }

   public static String unescapeXml(String text) {
      // Decodes "&amp;" last so that a double-encoded "&amp;lt;" ends as "&lt;" rather than "<";
      // null becomes "".
      return text == null ? "" : text.replace("&quot;", "\"").replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
   }

   public final String getTitleWithTime() {
      if (this.start != null) {
         StringBuilder builder = (new StringBuilder()).append(this.title).append(" (");
         // Built lazily from Database time pattern 5, the app time zone and the current locale,
         // then cached in the shared static field for every event.
         if (Database.dateFormatter == null) {
            String pattern = Database.getTimePattern(5);
            Database.dateFormatter = DateFormatter.create(AppUtils.getTimeZone(), Database.currentLocale(), pattern);
         }

         // Produces the title followed by the formatted start in parentheses; without a start, the
         // bare title is returned.
         builder = builder.append(Database.dateFormatter.format(this.start)).append(")");
         return builder.toString();
      } else {
         return this.title;
      }
   }

   public final boolean isLiveAt(Date date, long offset) {
      // Both bounds are strict: an event starting exactly at date plus offset is not yet live, and
      // one ending then is no longer live; a null start or end gives false.
      return this.start != null && this.start.getTime() < date.getTime() + offset && this.end != null && this.end.getTime() > date.getTime() + offset;
   }

   public final boolean isLive() {
      Date now = AppUtils.now();
      // Same test as isLiveAt, against AppUtils.now() with no offset.
      return this.start != null && this.start.getTime() < now.getTime() && this.end != null && this.end.getTime() > now.getTime();
   }

   public final boolean isLongRunning() {
      // 14400 seconds is four hours, so an event of exactly four hours is not long running.
      return this.durationSeconds > 14400;
   }

   public final boolean isExcluded() {
      return this.isLongRunning();
   }

   public final boolean isRunningAt(Date date, long offset) {
      return this.isLiveAt(date, offset);
   }

   public final boolean isRunningNow() {
      return this.isLive();
   }

   public final boolean isMovie() {
      return this.hasFolderPath();
   }

   public final boolean isSameEvent(ProgramEvent other) {
      return this.matchesEvent(other);
   }

   public final String loadDetails() {
      return this.describe();
   }

   public final long getStartTime() {
      return this.getStartMillis();
   }

   public final long getEndTime() {
      return this.getEndMillis();
   }

   public boolean isSpecial() {
      return this.special;
   }

   public final boolean hasFolderPath() {
      // True for a non-empty folderPath, or whenever recording is set even without a path.
      return this.folderPath != null && this.folderPath.length() > 0 || this.recording;
   }

   public final boolean isActive() {
      return "1".equals(this.status);
   }

   public final boolean isEnded() {
      Date now = AppUtils.now();
      // A null end is never counted as ended; the comparison with now is strict.
      return this.end != null && this.end.getTime() < now.getTime();
   }

   public boolean isFavorite() {
      return this.favorite;
   }

   public final void computeTimes() {
      // Without this guard a second call would add the offset again and shift the times twice.
      if (!this.timesComputed) {
         this.timesComputed = true;
         // Works in whole seconds: the offset is divided by 1000 and added, then converted back,
         // so sub-second parts are dropped; an offset of 3600000 moves start and end one hour
         // later.
         this.start = new Date((this.getStartSeconds() + AppUtils.getTimeOffset() / 1000) * 1000L);
         this.end = new Date((this.getEndSeconds() + AppUtils.getTimeOffset() / 1000) * 1000L);
      }

   }

   public final void setShortDescription(String shortDescription) {
      this.shortDescription = shortDescription;
   }

   public final void setLongDescription(String longDescription) {
      this.longDescription = longDescription;
   }

   public final void setRating(int rating) {
      this.rating = rating;
   }

   public final void setPrimaryName(String name) {
      String value;
      // Strips a leading copy of the title, so title "Movie" and name "Movie, Drama" give "Drama";
      // any other name is unescaped whole, and a null name becomes "".
      if (this.title != null && name != null && name.startsWith(this.title)) {
         value = name.substring(this.title.length());
         value = unescapeXml(value).trim();
         this.primaryName = value;
         if (value.startsWith(",")) {
            this.primaryName = this.primaryName.substring(1).trim();
         }
      } else {
         this.primaryName = unescapeXml(name);
      }

      if (this.primaryName != null) {
         value = this.primaryName;
         // Removes "N/A" anywhere in the text, so a name of just "N/A" becomes "".
         this.primaryName = value.replace("N/A", "");
      }

   }

   public final void setSecondaryName(String name) {
      String value;
      // Same title-prefix and comma stripping as setPrimaryName; a null name becomes "".
      if (this.title != null && name != null && name.startsWith(this.title)) {
         value = name.substring(this.title.length());
         value = unescapeXml(value).trim();
         this.secondaryName = value;
         if (value.startsWith(",")) {
            this.secondaryName = this.secondaryName.substring(1).trim();
         }
      } else {
         this.secondaryName = unescapeXml(name);
      }

      if (this.secondaryName != null) {
         value = this.secondaryName;
         this.secondaryName = value.replace("N/A", "").replace("\\.", "");
      }

   }

   public final void setDurationMinutes(String minutes) {
      try {
         // "90" becomes 5400 seconds; unparsable input keeps the previous duration, but end is
         // still recomputed from start.
         int parsed = Integer.parseInt(minutes);
         this.durationSeconds = parsed * 60;
      } catch (Exception e) {
         ;
      }

      this.updateEndTime();
   }

   public final void setEnd(Date end) {
      this.end = end;
      // Derives duration from the two times: 20:00 to 21:30 gives 5400. An end before start gives
      // a negative value, which updateEndTime then leaves alone.
      this.endKey = toMinuteMillis(this.end);
      if (this.end != null && this.start != null) {
         this.durationSeconds = (int)((this.end.getTime() - this.start.getTime()) / 1000L);
      }

   }

   public final void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   public final void setPriority(Integer value) {
      // Null, zero or a negative value resets priority to 0 and clears prioritySet.
      if (value != null && value > 0) {
         this.priority = value;
         this.prioritySet = true;
      } else {
         this.priority = 0;
         this.prioritySet = false;
      }

   }

   public final void setScore(Float value) {
      if (value != null && value > 0.0F) {
         // The integer part of the score also becomes the priority, so 7.9 gives 7. A null or
         // non-positive score sets score to 0.0 and clears prioritySet but leaves priority as it
         // was.
         this.priority = value.intValue();
         this.score = value;
         this.prioritySet = true;
      } else {
         this.score = 0.0F;
         this.prioritySet = false;
      }

   }

   public final void setFolderPath(String folderPath) {
      this.folderPath = folderPath;
   }

   public final void setParent(ProgramEvent parent) {
      this.parent = parent;
   }

   public void setServiceName(String serviceName) {
      this.serviceName = unescapeXml(serviceName);
   }

   public void setServiceRef(String serviceRef) {
      this.serviceRef = serviceRef;
      // The marker test reads serviceName as it is now, so set the name before the ref if
      // name-based separators must be detected.
      this.special = isMarker(serviceRef, this.serviceName);
   }

   public final void setStartTime(String seconds) {
      try {
         // Expects seconds since the epoch as text, so "60" gives 60000 ms; a parse failure keeps
         // the old start, and end is recomputed either way.
         long parsed = Long.parseLong(seconds);
         this.start = new Date(parsed * 1000L);
         this.startKey = toMinuteMillis(this.start);
      } catch (Exception e) {
         ;
      }

      this.updateEndTime();
   }

   public final void updateEndTime() {
      // Because setStartTime and setDurationMinutes both call this, either can come first: 20:00
      // plus 5400 s gives 21:30. A null start or a negative duration leaves end unchanged.
      if (this.start != null && this.durationSeconds >= 0) {
         long endMillis = this.start.getTime() + this.durationSeconds * 1000L;
         this.end = new Date(endMillis);
         this.endKey = toMinuteMillis(this.end);
      }

   }

   /**
    * Unlike setStartTime, this leaves end and durationSeconds untouched.
    */
   public final void setStart(Date start) {
      this.start = start;
      this.startKey = toMinuteMillis(start);
   }

   public boolean matchesEvent(ProgramEvent other) {
      // Titles must match exactly. A service ref or start missing on the other event acts as a
      // wildcard, but a start set there needs an equal start here.
      return other != null && other.getTitle() != null && other.getTitle().equals(this.getTitle()) && (other.getServiceRef() == null || other.getServiceRef().equals(this.getServiceRef())) && (other.start == null || this.start != null && other.start.getTime() == this.start.getTime());
   }

   public final void setFolder(String folder) {
      // Non-empty folders get a trailing slash, so "Movies" becomes "Movies/"; "None" and "None/"
      // become "", and null or "" are kept as they are.
      if (folder != null && !folder.endsWith("/") && folder.length() > 0) {
         folder = folder + "/";
      }

      this.folder = folder;
      if ("None/".equals(folder)) {
         this.folder = "";
      }

   }

   public final boolean isDuplicateOf(ProgramEvent other) {
      // Requires equal service refs; then either both events are linked with equal tags, or both
      // have the same start time.
      return other != null && other.getServiceRef() != null && other.getServiceRef().equals(this.getServiceRef()) && (other.linked && this.linked && other.tag != null && other.tag.equals(this.tag) || other.start != null && this.start != null && other.start.getTime() == this.start.getTime());
   }

   public void setTitle(String title) {
      this.title = unescapeXml(title);
   }

   public final boolean matchesWithParent(ProgramEvent other) {
      // Adds a parent check to the matchesEvent rule: both parents must be null, or this parent
      // must matchesEvent the other's parent.
      return other != null && other.getTitle() != null && other.getTitle().equals(this.getTitle()) && (other.getServiceRef() == null || other.getServiceRef().equals(this.getServiceRef())) && (other.start == null || this.start != null && other.start.getTime() == this.start.getTime()) && (other.parent == null && this.parent == null || this.parent != null && this.parent.matchesEvent(other.parent));
   }

   public final String describe() {
      // Multi-line text framed by dashed rules; the tag, start and end lines appear only when
      // those values are set.
      StringBuilder builder = new StringBuilder("\n------------------------------\n");
      if (this.tag != null) {
         builder.append("[");
         builder.append(this.tag);
         builder.append("]\n");
      }

      builder.append(this.title);
      builder.append("\nService: ");
      builder.append(this.serviceName);
      builder.append("/");
      builder.append(this.serviceRef);
      builder.append("\n");
      if (this.start != null) {
         builder.append("Start: ");
         builder.append(Database.getTimeFormat().format(this.start));
         builder.append("\n");
      }

      if (this.end != null) {
         builder.append("End: ");
         builder.append(Database.getTimeFormat().format(this.end));
         builder.append("\n");
      }

      builder.append("Duration: " + this.durationSeconds + "\n");
      builder.append("------------------------------\n");
      return builder.toString();
   }

   public final String getShortDescription() {
      return this.shortDescription;
   }

   public final String getCombinedName(boolean multiline) {
      // An empty side yields the other side, and equal or containing names yield the longer one.
      // Otherwise both are joined: "Season 2" and "Episode 5" with multiline give "Season 2", a
      // line break, then "Episode 5".
      if (this.primaryName != null && this.primaryName.length() != 0) {
         if (this.secondaryName != null && this.secondaryName.length() != 0) {
            if (this.secondaryName.equals(this.primaryName)) {
               return this.primaryName == null ? "" : this.primaryName;
            } else if (this.primaryName.contains(this.secondaryName)) {
               return this.primaryName;
            } else {
               return this.secondaryName.contains(this.primaryName) ? this.secondaryName : this.primaryName + (multiline ? "\n" : " ") + this.secondaryName;
            }
         } else {
            return this.primaryName == null ? "" : this.primaryName;
         }
      } else {
         return this.secondaryName == null ? "" : this.secondaryName;
      }
   }

   public final long getEndSeconds() {
      return this.end != null ? this.end.getTime() / 1000L : 0L;
   }

   public final long getEndMillis() {
      return this.end != null ? this.end.getTime() : 0L;
   }

   public final Date getEffectiveEnd() {
      // end 21:00 with endPadding 5 gives 20:55; end must be set whenever endPadding is.
      return this.endPadding != null ? new Date(this.end.getTime() - this.endPadding * 60 * 1000) : this.end;
   }

   public final int computeKey() {
      // Sums the hash codes of the parts, with each null part counting as 1, then multiplies by
      // 31; int arithmetic wraps on overflow.
      int key = this.start != null ? this.start.hashCode() : 1;
      key += this.end != null ? this.end.hashCode() : 1;
      key += this.title != null ? this.title.hashCode() : 1;
      key += this.serviceRef != null ? this.serviceRef.hashCode() : 1;
      key += this.folderPath != null ? this.folderPath.hashCode() : 1;
      key *= 31;
      return key;
   }

   public final String getTag() {
      return this.tag;
   }

   public final String getFolderPathSlashed() {
      // A non-null path without a trailing slash is passed to StringUtils.join with "/"; null and
      // already-slashed paths are returned as they are.
      return this.folderPath != null && !this.folderPath.endsWith("/") ? StringUtils.join((new StringBuilder()), this.folderPath, "/") : this.folderPath;
   }

   public final Service2 toService() {
      Service2 service = new Service2();
      // The name goes in before the ref so the Service2 marker test can see it.
      service.setServiceName(this.serviceName);
      service.setServiceRef(this.serviceRef);
      return service;
   }

   public String getServiceName() {
      return this.serviceName;
   }

   public String getServiceRef() {
      // Never returns null here: a missing ref reads as "".
      return this.serviceRef == null ? "" : this.serviceRef;
   }

   public final Date getStart() {
      return this.start;
   }

   public final long getStartSeconds() {
      return this.start != null ? this.start.getTime() / 1000L : 0L;
   }

   public final long getStartMillis() {
      return this.start != null ? this.start.getTime() : 0L;
   }

   public final Date getEffectiveStart() {
      // startPadding minutes are added, so start 20:00 with startPadding 2 gives 20:02; start must
      // be set whenever startPadding is.
      return this.startPadding != null ? new Date(this.start.getTime() + this.startPadding * 60 * 1000) : this.start;
   }

   public final String getInfo() {
      return this.info == null ? "" : this.info;
   }

   public String getLevel() {
      return this.level;
   }

   public String getSubLevel() {
      return this.subLevel;
   }

   public String getTitle() {
      return this.title;
   }

   public final String getSafeTitle() {
      // A title of five asterisks is shown as empty.
      return "*****".equals(this.title) ? "" : this.title;
   }

   /**
    * Copies field references, so the Date and parent objects are shared with the source. The keys
    * are recomputed, favorite goes through the overridable isFavorite(), and fields such as
    * eventId, priority, score, linked and recording keep their defaults.
    */
   public ProgramEvent(ProgramEvent other) {
      this.tag = other.tag;
      this.start = other.start;
      this.end = other.end;
      this.startKey = toMinuteMillis(this.start);
      this.durationSeconds = other.durationSeconds;
      this.endKey = toMinuteMillis(this.end);
      this.note = other.note;
      this.title = other.title;
      this.primaryName = other.primaryName;
      this.secondaryName = other.secondaryName;
      this.serviceName = other.serviceName;
      this.serviceRef = other.serviceRef;
      this.parent = other.parent;
      this.folder = other.folder;
      this.info = other.info;
      this.kind = other.kind;
      this.subtype = other.subtype;
      this.level = other.level;
      this.subLevel = other.subLevel;
      this.status = other.status;
      this.subtitle = other.subtitle;
      this.folderPath = other.folderPath;
      this.favorite = other.isFavorite();
      this.recorded = other.recorded;
      this.lastUpdated = other.lastUpdated;
      this.mode = other.mode;
      this.startPadding = other.startPadding;
      this.endPadding = other.endPadding;
   }

   /**
    * The field initializers have already set status, kind, level and the other string defaults
    * before this body runs.
    */
   public ProgramEvent() {
      this.flagged = false;
      this.linked = false;
      this.special = false;
      this.watched = false;
      this.favorite = false;
      this.recorded = false;
      this.lastUpdated = null;
      this.priority = 0;
      this.showingPriority = 0;
      this.prioritySet = false;
      this.sortIndex = 0;
   }
}
