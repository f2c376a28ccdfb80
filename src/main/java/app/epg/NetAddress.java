/*
 * Mutable name and address pair for one network address entry.
 */
package app.epg;

public final class NetAddress {
   public String name;
   public String address;
}
