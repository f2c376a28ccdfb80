/*
 * Mutable wrapper around one title string, null until assigned.
 */
package app.epg;

public final class TitleHolder {
   public String title;
}
