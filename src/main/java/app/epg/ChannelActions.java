/*
 * Pairs a channel event with its action array and builds a display title from the two.
 */
package app.epg;

import androidx.leanback.widget.MultiActionsProvider;

public final class ChannelActions implements MultiActionsProvider {
   public ProgramEvent channel;
   public MultiAction[] actions;

   public final String getDisplayTitle() {
      // Appends the combined name when it is non-blank, so "Movies" and "Late film" give "Movies -
      // Late film".
      return this.channel.getCombinedName(false) != null && this.channel.getCombinedName(false).trim().length() > 0 ? this.channel.getTitle() + " - " + this.channel.getCombinedName(false) : this.channel.getTitle();
   }

   @Override
   public final MultiAction[] getActions() {
      return this.actions;
   }
}
