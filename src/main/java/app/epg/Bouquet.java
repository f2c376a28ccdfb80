/*
 * Groups services under one name and keeps them in three lists. The lists are filled lazily from
 * the database on the first getServices call, or directly through setServices and addService.
 * Every added service goes into allServices. The services list stops at serviceLimit, and
 * selectableServices also leaves out marker entries, so the three lists can differ in size and in
 * the index of a given service. The name is held in bouquetName rather than the inherited title,
 * and getTitle returns it.
 */
package app.epg;

import app.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Bouquet extends ProgramEvent {
   public final ArrayList allServices;
   public String bouquetName;
   public String bouquetId;
   public Integer listId;
   public String categoryId;
   public String type;
   public int rowId;
   public final ArrayList<Service2> services = new ArrayList<>();
   public final ArrayList<Service2> selectableServices = new ArrayList<>();
   public boolean enabled;
   public boolean servicesInitialized;
   public boolean radio;
   public final int serviceLimit;
   public int position;

   /**
    * serviceLimit caps both services and selectableServices; allServices has no cap.
    */
   public Bouquet(int serviceLimit) {
      this.allServices = new ArrayList();
      this.enabled = true;
      this.servicesInitialized = false;
      this.radio = false;
      this.position = 0;
      this.serviceLimit = serviceLimit;
   }

   @Override
   public final void setTitle(String title) {
      // Only the "Radio:" prefix check sets radio, and nothing here sets it back to false, so a
      // later non-radio title leaves it true.
      this.bouquetName = unescapeXml(title);
      if (this.bouquetName.startsWith("Radio:")) {
         this.radio = true;
      }

   }

   public final void addService(Service2 service) {
      try {
         // Set even when the cap drops this service, so getServices will not start a database load
         // after any add.
         this.servicesInitialized = true;
         // With a limit of 2, a third added service lands only in allServices.
         if (this.services.size() < this.serviceLimit) {
            // Writes the bouquet name into the service's own longDescription, so the same Service2
            // object is changed for every other holder of it.
            service.longDescription = this.bouquetName;
            this.services.add(service);
            // Marker entries still count toward the cap and appear in services, but indexOfService
            // cannot find them.
            if (!service.marker) {
               this.selectableServices.add(service);
            }
         }

         this.allServices.add(service);
      } catch (Exception e) {
         // The exception is logged and swallowed, so the caller cannot tell that the service may
         // be missing from some lists.
         AppUtils.logError("Error in addService", e);
      }

   }

   public final void setServices(List list) {
      // Set before clearing, so an empty list still counts as loaded and getServices will not
      // reload.
      this.servicesInitialized = true;
      this.services.clear();
      this.selectableServices.clear();
      this.allServices.clear();
      Iterator iterator = list.iterator();

      while(true) {
         Service2 service;
         // The inner loop skips null elements; the method returns once the iterator is exhausted.
         do {
            if (!iterator.hasNext()) {
               return;
            }

            service = (Service2)iterator.next();
         } while(service == null);

         this.addService(service);
      }
   }

   public final boolean containsService(Service2 service) {
      // Goes through getServices, so it may load from the database first; matching is by service
      // ref only, and only the capped list is searched.
      Iterator iterator = this.getServices().iterator();

      do {
         if (!iterator.hasNext()) {
            return false;
         }
      } while(!((Service2)iterator.next()).getServiceRef().equals(service.getServiceRef()));

      return true;
   }

   /**
    * Counts positions in selectableServices, so markers are skipped: for services A, marker, B, B
    * gets index 1. It reads the list directly without a lazy load, so it returns -1 before
    * loading, for a null argument, for an argument with a null ref, or when nothing matches.
    */
   public final int indexOfService(Service2 service) {
      int index = 0;
      if (service != null) {
         Iterator iterator = this.selectableServices.iterator();

         while(iterator.hasNext()) {
            Service2 candidate = (Service2)iterator.next();
            if (candidate == null) {
               AppUtils.logMessage("ERROR: svc was null", false, false, false);
            }

            if (service.getServiceRef() == null) {
               AppUtils.logMessage("ERROR: serviceref was null", false, false, false);
               return -1;
            }

            if (candidate.getServiceRef() == null) {
               AppUtils.logMessage("ERROR: svcref was null", false, false, false);
            }

            if (service.getServiceRef().equals(candidate.getServiceRef())) {
               return index;
            }

            ++index;
         }
      }

      return -1;
   }

   public final ArrayList<Service2> getServices() {
      // First access loads from the database; setServices then sets the flag, so the load runs
      // once.
      if (!this.servicesInitialized) {
         this.loadServices();
      }

      return this.services;
   }

   public final ArrayList<Service2> getSelectableServices() {
      // Called only for its loading side effect; the result is discarded.
      this.getServices();
      return this.selectableServices;
   }

   public final String getCleanName() {
      // "Radio: Jazz" becomes "Jazz"; "Radio:Jazz" has no space after the colon and stays
      // unchanged, although setTitle still marks it as radio.
      return this.bouquetName.replaceAll("Radio: ", "");
   }

   public final String getType() {
      // Falls back to "TV" while type is unset.
      return this.type == null ? "TV" : this.type;
   }

   public final void loadServices() {
      AppUtils.getInstance();
      // Restricted mode orders by the "pos" column, otherwise by "_id"; the result passes through
      // setServices, so null rows are dropped and the cap applies.
      String orderColumn = AppUtils.isRestrictedMode() ? "pos" : "_id";
      this.setServices(AppUtils.getInstance().database.loadBouquetServices(0, false, orderColumn, this));
   }

   @Override
   public final String toString() {
      return "Bouquet{title='" + this.bouquetName + '\'' + ", serviceLimit=" + this.serviceLimit + ", enabled=" + this.enabled + ", servicesInitialized=" + this.servicesInitialized + ", listId=" + this.listId + ", catId='" + this.categoryId + '\'' + ", type='" + this.type + '\'' + ", rowID=" + this.rowId + ", isRadio=" + this.radio + ", position=" + this.position + '}';
   }

   @Override
   public final String getTitle() {
      return this.bouquetName;
   }
}
