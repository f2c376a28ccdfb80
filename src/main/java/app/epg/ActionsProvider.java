/*
 * Gives leanback whatever MultiAction array has been assigned to the public field; getActions
 * returns null until the field is set.
 */
package app.epg;

import androidx.leanback.widget.MultiActionsProvider;

public final class ActionsProvider implements MultiActionsProvider {
  
  public MultiActionsProvider.MultiAction[] actions;
  
  public ActionsProvider() {}
  
  @Override
  public final MultiActionsProvider.MultiAction[] getActions() {
    return this.actions;
  }
}
