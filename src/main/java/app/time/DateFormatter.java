/*
 * Date format with a fixed pattern, time zone and locale, in the shape of commons-lang's
 * FastDateFormat, over java.text.SimpleDateFormat. The factories give a format for a pattern,
 * optionally with a locale and a time zone (default zone and locale otherwise). format turns a
 * Date, Calendar or milliseconds into text and parse reads text back, both synchronized because
 * one instance is shared by all callers. The pattern, zone and locale are kept as the printer and
 * parser read them (also read as holder, formatter, settings, config and format; the pattern also
 * as dateFormat).
 */
package app.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    // The pattern, zone and locale a format prints and parses with
    public static final class Settings {
        public final String pattern;
        public final String dateFormat;
        public final TimeZone timeZone;
        public final Locale locale;

        public Settings(String pattern, TimeZone timeZone, Locale locale) {
            this.pattern = pattern;
            this.dateFormat = pattern;
            this.timeZone = timeZone;
            this.locale = locale;
        }
    }

    public final Settings printer;
    public final Settings parser;
    public final Settings holder;
    public final Settings formatter;
    public final Settings settings;
    public final Settings config;
    public final Settings format;
    private final SimpleDateFormat simpleFormat;

    public DateFormatter(String pattern, TimeZone timeZone, Locale locale) {
        this.printer = new Settings(pattern, timeZone, locale);
        this.parser = this.printer;
        this.holder = this.printer;
        this.formatter = this.printer;
        this.settings = this.printer;
        this.config = this.printer;
        this.format = this.printer;
        this.simpleFormat = new SimpleDateFormat(pattern, locale);
        this.simpleFormat.setTimeZone(timeZone);
    }

    public static DateFormatter getInstance(String pattern) {
        return new DateFormatter(pattern, TimeZone.getDefault(), Locale.getDefault());
    }

    public static DateFormatter getInstance(String pattern, Locale locale) {
        return new DateFormatter(pattern, TimeZone.getDefault(), locale);
    }

    public static DateFormatter getInstance(TimeZone timeZone, Locale locale, String pattern) {
        return new DateFormatter(pattern, timeZone, locale);
    }

    public static DateFormatter forPattern(String pattern) {
        return getInstance(pattern);
    }

    public static DateFormatter forPattern(String pattern, Locale locale) {
        return getInstance(pattern, locale);
    }

    public static DateFormatter getLocalizedInstance(String pattern, Locale locale) {
        return getInstance(pattern, locale);
    }

    public static DateFormatter create(String pattern, Locale locale) {
        return getInstance(pattern, locale);
    }

    public static DateFormatter getZonedInstance(TimeZone timeZone, Locale locale, String pattern) {
        return getInstance(timeZone, locale, pattern);
    }

    public static DateFormatter create(TimeZone timeZone, Locale locale, String pattern) {
        return getInstance(timeZone, locale, pattern);
    }

    public synchronized String format(Date date) {
        return this.simpleFormat.format(date);
    }

    public String format(Calendar calendar) {
        return format(calendar.getTime());
    }

    public String format(long millis) {
        return format(new Date(millis));
    }

    public synchronized Date parse(String source) throws ParseException {
        return this.simpleFormat.parse(source);
    }

    public String formatDate(Date date) {
        return format(date);
    }

    public String formatDate(Calendar calendar) {
        return format(calendar);
    }

    public String formatTime(Date date) {
        return format(date);
    }

    public String formatMillis(long millis) {
        return format(millis);
    }

    public Date parseDate(String source) throws ParseException {
        return parse(source);
    }
}
