/*
 * Mutable int count, zero by default, held in an object.
 */
package app.epg;

public final class RowCounter {
   public int count;
}
