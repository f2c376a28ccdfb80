/*
 * Mutable wrapper around one text value, null until assigned.
 */
package app.epg;

public final class TextHolder {
   public String text;
}
