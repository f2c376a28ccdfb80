package app.epg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Raw map of cached entries with an active flag that starts false.
 */
public final class ServiceCache {
   public final HashMap entries = new HashMap();
   public boolean active = false;

   public ServiceCache() {
      new ArrayList();
   }
}
