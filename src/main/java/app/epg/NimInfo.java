/*
 * Describes a tuner by name, model, type and icon; only model can change after construction.
 */
package app.epg;

import android.graphics.drawable.Drawable;

public final class NimInfo {
	public final String name;
  public String model;
  public final String type;
  public final Drawable icon;
  
  public NimInfo(final String name, final String model, final String type, final Drawable icon) {
    // The empty default is then overwritten by the argument, so model ends up as passed, including
    // null.
    this.model = "";
    this.name = name;
    this.icon = icon;
    this.type = type;
    this.model = model;
  }
}
