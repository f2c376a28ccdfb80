/*
 * Holds the entries of one bouquet list together with an index of those entries by key; mode
 * starts as "TV".
 */
package app.epg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BouquetData {
	public String name;
  public String url;
  public String mode;
  public Integer count;
  public boolean dirty;
  public List entries;
  public Integer selectedIndex;
  /**
   * Map from BouquetEntry key to its entry; only setEntries rebuilds it.
   */
  public final HashMap byKey;
  public Integer position;
  public String path;
  public boolean loaded;
  
  public BouquetData() {
    new ArrayList();
    this.byKey = new HashMap();
    this.mode = "TV";
  }
  
  public final Integer getSelectedIndex() {
    return this.selectedIndex;
  }
  
  /**
   * Replaces entries and always clears the index. With indexByKey it fills the index again, and a
   * later entry with the same key replaces an earlier one. Entries must be BouquetEntry objects
   * when indexing.
   */
  public final void setEntries(final ArrayList entries, final boolean indexByKey) {
    this.entries = entries;
    this.byKey.clear();
    if (indexByKey) {
      for (final BouquetEntry bouquetEntry : (ArrayList<BouquetEntry>) entries) {
        this.byKey.put(bouquetEntry.key, bouquetEntry);
      }
    }
  }
}
