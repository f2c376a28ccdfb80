/*
 * Pairs a channel event with the action array returned to MultiActionsProvider.
 */
package app.epg;

import androidx.leanback.widget.MultiActionsProvider;

public final class MenuActions implements MultiActionsProvider {
   public ProgramEvent channel;
   public MultiAction[] actions;

   @Override
   public final MultiAction[] getActions() {
      return this.actions;
   }
}
