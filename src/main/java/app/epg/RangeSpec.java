/*
 * Immutable minimum and maximum bounds with a list of integer values.
 */
package app.epg;

public final class RangeSpec {
   public final Integer[] values;
   public final int minValue;
   public final int maxValue;

   public RangeSpec(int minValue, int maxValue, Integer... values) {
      this.values = values;
      this.minValue = minValue;
      this.maxValue = maxValue;
   }
}
