/*
 * Immutable pairing of a label with the date it belongs to.
 */
package app.epg;

import java.util.Date;

public final class DatedText {
   public final String label;
   public final Date date;

   public DatedText(Date date, String label) {
      this.label = label;
      this.date = date;
   }
}
