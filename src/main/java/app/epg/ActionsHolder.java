/*
 * Holds an action array and returns it unchanged through MultiActionsProvider.
 */
package app.epg;

import androidx.leanback.widget.MultiActionsProvider;

public final class ActionsHolder implements MultiActionsProvider {
   public MultiAction[] actions;

   @Override
   public final MultiAction[] getActions() {
      return this.actions;
   }
}
