/*
 * List item with a key, label, texts, an icon drawable and an optional mutable tag.
 */
package app.epg;

import android.graphics.drawable.Drawable;

public final class IconItem {
   public final String key;
   public final String label;
   public final String subtitle;
   public final String detail;
   public final Drawable icon;
   public String tag;

   /**
    * The argument order differs from the other constructor, with the label last here; tag is left
    * null.
    */
   public IconItem(String key, String detail, String subtitle, Drawable icon, String label) {
      this.key = key;
      this.detail = detail;
      this.subtitle = subtitle;
      this.icon = icon;
      this.label = label;
   }

   /**
    * This constructor sets detail and subtitle to empty strings instead of taking them as
    * arguments.
    */
   public IconItem(String key, Drawable icon, String label, String tag) {
      this.key = key;
      this.detail = "";
      this.subtitle = "";
      this.icon = icon;
      this.label = label;
      this.tag = tag;
   }

   public final String getLabel() {
      return this.label;
   }
}
