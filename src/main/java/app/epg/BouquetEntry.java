/*
 * Mutable holder for one entry of a bouquet list; BouquetData indexes these entries by key.
 */
package app.epg;

public final class BouquetEntry {
	public boolean selected;
  public String summary;
  public String title;
  public String bouquetPath;
  public String key;
  public String extra;
  public Integer startTime;
  public Integer endTime;
  public String subtitle;
  public Integer sortPosition;
  public Integer serviceId;
  
  public BouquetEntry() {}
}
