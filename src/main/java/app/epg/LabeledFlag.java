/*
 * Immutable title and subtitle with a checked state, all fixed at construction.
 */
package app.epg;

public final class LabeledFlag {
   public final String title;
   public final String subtitle;
   public final boolean checked;

   public LabeledFlag(String title, String subtitle, boolean checked) {
      this.title = title;
      this.subtitle = subtitle;
      this.checked = checked;
   }
}
