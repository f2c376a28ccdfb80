/*
 * Mutable bundle of label and value arrays, plus flags and switches.
 */
package app.epg;

public final class ParamSet {
   public String[] labels;
   public Integer[] values;
   public int flags;
   public int mode;
   public boolean enabled;
   public boolean visible;
}
