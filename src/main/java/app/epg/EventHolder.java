/*
 * Models one list row: a program event plus display texts, state flags, time bounds and actions.
 */
package app.epg;

import androidx.leanback.widget.MultiActionsProvider;

import java.util.Date;

public final class EventHolder implements MultiActionsProvider {
   public String label;
   public String subtitle;
   public String status;
   public String primaryText;
   public String secondaryText;
   public String summary;
   public String detail;
   public ProgramEvent event;
   public MultiAction[] actions;
   public int index;
   public boolean expanded;
   public boolean selected;
   public boolean pending;
   public Date startTime;
   public Date endTime;

   public EventHolder() {
      this.label = "";
      this.summary = "";
      this.detail = null;
      this.index = 0;
      this.selected = false;
      this.pending = false;
   }

   /**
    * Merges the two texts without repeating them. An empty side yields the other side, and equal
    * texts or one text containing the other yield the longer one. Otherwise the two are joined by
    * a space: "Film" and "Drama" give "Film Drama", while "News" and "News Today" give "News
    * Today".
    */
   public final String getDisplayText() {
      if (this.primaryText != null && this.primaryText.length() != 0) {
         if (this.secondaryText != null && this.secondaryText.length() != 0) {
            if (this.secondaryText.equals(this.primaryText)) {
               return this.primaryText == null ? "" : this.primaryText;
            } else if (this.primaryText.contains(this.secondaryText)) {
               return this.primaryText;
            } else {
               return this.secondaryText.contains(this.primaryText) ? this.secondaryText : this.primaryText + " " + this.secondaryText;
            }
         } else {
            return this.primaryText == null ? "" : this.primaryText;
         }
      } else {
         return this.secondaryText == null ? "" : this.secondaryText;
      }
   }

   public final ProgramEvent getEventWithIndex() {
      // Writes this row's index into the event's sortIndex, which changes the shared event object;
      // event must be set before this is called.
      this.event.sortIndex = this.index;
      return this.event;
   }

   @Override
   public final MultiAction[] getActions() {
      return this.actions;
   }
}
