/*
 * Mutable label with an enabled flag, for a filter choice.
 */
package app.epg;

public final class FilterItem {
  public String label;
  public boolean enabled;
  
  public FilterItem() {}
}
