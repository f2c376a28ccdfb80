/*
 * Describes one storage device: identity strings, size figures, a usage count and the time it was
 * recorded. getTotalLabel treats total as megabytes.
 */
package app.epg;

import java.text.DecimalFormat;
import java.util.Date;

public final class StorageInfo {
   public String vendor;
   public String serial;
   public String model;
   public String path;
   public String label;
   public String uuid;
   public String version;
   public Integer total;
   public Integer used;
   public Integer available;
   public Integer free;
   public Integer reserved;
   public Date scanned;
   public Integer count = 0;

   public final Integer getTotal() {
      // A zero total is reported as null, the same as an unknown one.
      return this.total != null && this.total == 0 ? null : this.total;
   }

   public final String getTotalLabel() {
      if (this.total == null) {
         return null;
      }

      // Below 1000 the value is shown in MB, otherwise divided by 1024 with two decimals: 999
      // gives "999 MB" and 1536 gives "1.50 GB". The raw total is used here, so 0 gives "0 MB".
      if (this.total < 1000) {
         return this.total + " MB";
      } else {
         DecimalFormat format = new DecimalFormat("0.00");
         return format.format(this.total / 1024.0D) + " GB";
      }
   }

   public final Integer getCount() {
      // A null count is replaced by 0 and stored, so later reads return the same object.
      if (this.count == null) {
         this.count = 0;
      }

      return this.count;
   }

   public StorageInfo() {
   }

   public StorageInfo(String uuid, String vendor, String serial, String path, String label, String version) {
      this.vendor = vendor;
      this.serial = serial;
      this.path = path;
      this.label = label;
      this.version = version;
      this.uuid = uuid;
      // scanned is stamped with the time of construction.
      this.scanned = new Date();
   }
}
