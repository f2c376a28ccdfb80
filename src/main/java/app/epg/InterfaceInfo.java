/*
 * Interface data: host name, gateway, broadcast, and raw address and route lists.
 */
package app.epg;

import java.util.ArrayList;

public final class InterfaceInfo {
   public String hostname;
   public String gateway;
   public String broadcast;
   public final ArrayList addresses = new ArrayList();
   public final ArrayList routes = new ArrayList();
}
