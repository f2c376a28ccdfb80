/*
 * Network settings: domain, host name and raw lists of entries, addresses and routes.
 */
package app.epg;

import java.util.ArrayList;
import java.util.Iterator;

public final class NetworkConfig {
   public final ArrayList entries = new ArrayList();
   public final ArrayList addresses = new ArrayList();
   public final ArrayList routes = new ArrayList();
   public String domain;
   public String hostname;

   public final ArrayList getReachableAddresses() {
      ArrayList reachable = new ArrayList();
      Iterator iterator = this.addresses.iterator();

      while(iterator.hasNext()) {
         NetAddress address = (NetAddress)iterator.next();
         if (address.address != null && !address.address.equals("0.0.0.0")) {
            reachable.add(address);
         }
      }

      return reachable;
   }

   public final ArrayList getRoutes() {
      return this.routes;
   }
}
