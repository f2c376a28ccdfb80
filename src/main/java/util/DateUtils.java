/*
 * Date helpers in the shape of commons-lang's DateUtils: parse a text with a pattern (the whole
 * text must match, else ParseException), and add an amount of a Calendar field, or of hours, to a
 * date, giving a new Date.
 */
package util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    public static Date parseDate(String str, String pattern) throws ParseException {
        if (str == null || pattern == null) {
            throw new IllegalArgumentException("Date and Patterns must not be null");
        }
        ParsePosition pos = new ParsePosition(0);
        Date date = new SimpleDateFormat(pattern).parse(str, pos);
        if (date != null && pos.getIndex() == str.length()) {
            return date;
        }
        throw new ParseException("Unable to parse the date: " + str, -1);
    }

    public static Date parse(String str, String pattern) throws ParseException {
        return parseDate(str, pattern);
    }

    public static Date parseTime(String str, String pattern) throws ParseException {
        return parseDate(str, pattern);
    }

    public static Date add(Date date, int calendarField, int amount) {
        if (date == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, amount);
        return c.getTime();
    }

    public static Date addHours(int amount, Date date) {
        return add(date, Calendar.HOUR_OF_DAY, amount);
    }

    public static Date shiftDate(int amount, Date date) {
        return add(date, Calendar.HOUR_OF_DAY, amount);
    }
}
