/*
 * Label, size text and path for one storage location.
 */
package app.epg;

public final class StorageSpace {
   public String label;
   public String sizeText;
   public String path;

   public final String getLabel() {
      return this.label;
   }

   public final String getSizeText() {
      return this.sizeText;
   }

   public final int getSizeGb() {
      if (this.sizeText == null) {
         return -1;
      } else {
         // Strips the unit suffix and parses the number. GB is truncated ("465.8 GB" gives 465)
         // and TB is multiplied by 1000 ("1.5 TB" gives 1500). Null text gives -1, and text
         // without GB or TB, or an unparsable number, gives 0.
         String number = this.sizeText.replace(" GB", "").replace(" TB", "").replace(" MB", "");

         try {
            float parsed = Float.parseFloat(number);
            if (this.sizeText.contains(" GB")) {
               return (int)parsed;
            }

            if (this.sizeText.contains(" TB")) {
               return (int)(parsed * 1000.0F);
            }
         } catch (Exception e) {
            ;
         }

         return 0;
      }
   }

   public final String getPath() {
      return this.path;
   }
}
