/*
 * Recording metadata kept as strings, with helpers for date and duration. The date comes from
 * timestamp as Unix seconds, falls back to a date parsed from the file name, and finally to the
 * current time.
 */
package app.epg;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class RecordingInfo {
  public String description;
  public String tags;
  public String fileName;
  public String fileSize;
  public String title;
  public String filePath;
  public Integer channelNumber;
  public String eventId;
  public String sourceUrl;
  public String format;
  public String channel;
  public String timestamp;
  public String recorder;
  public String extended;
  public String length;
  public int durationSeconds;
  
  public RecordingInfo() {
    // -1 marks durationSeconds as unknown, so getDurationMinutes falls back to length.
    this.durationSeconds = -1;
  }
  
  public final Date parseFileDate() {
    try {
      if (this.fileName != null && this.fileName.contains("/")) {
        // Takes the last path segment and parses the text before its first '-', minus the
        // character just before that dash and trimmed, as "yyyyMMdd HHmm": eight date digits, a
        // space and four time digits.
        final String substring = this.fileName.substring(this.fileName.lastIndexOf("/") + 1);
        if (substring.contains("-")) {
          return new SimpleDateFormat("yyyyMMdd HHmm").parse(substring.substring(0, substring.indexOf("-") - 1).trim());
        }
      }
    }
    catch (Exception ex) {}
    // Any failure, or a name without a '/' or a '-', gives the current time.
    return new Date();
  }
  
  public final int getDurationMinutes() {
    try {
      if (this.durationSeconds != -1) {
        // A known durationSeconds is returned as it is.
        return this.durationSeconds;
      }
      if (this.length.contains(":")) {
        // For a length such as "90:30" this gives 90*60+30 = 5430; a null length or one without
        // ':' gives 0.
        return Integer.parseInt(this.length.substring(0, this.length.indexOf(":"))) * 60 + Integer.parseInt(this.length.substring(this.length.indexOf(":") + 1));
      }
    }
    catch (Exception ex) {}
    return 0;
  }
  
  public final Date getTimestamp() {
    try {
      if ("-1".equals(this.timestamp)) {
        return this.parseFileDate();
      }
      // Seconds are multiplied into milliseconds; "-1" or unparseable text falls back to the
      // file-name date.
      return new Date(Long.parseLong(this.timestamp) * 1000L);
    }
    catch (Exception ex) {
      return this.parseFileDate();
    }
  }
}
