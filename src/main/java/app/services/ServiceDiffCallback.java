/*
 * Tells DiffUtil how to match ProgramEvent items, deciding both item identity and content by title
 * equality alone.
 */
package app.services;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

public final class ServiceDiffCallback extends DiffUtil.ItemCallback {
   @Override
   public final boolean areContentsTheSame(Object oldItem, Object newItem) {
      ProgramEvent oldEvent = (ProgramEvent)oldItem;
      ProgramEvent newEvent = (ProgramEvent)newItem;
      boolean same;
      // An old item with a null title never matches, even against another null title, so such rows
      // are always treated as changed and rebound.
      if (oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle())) {
         same = true;
      } else {
         same = false;
      }

      return same;
   }

   @Override
   public final boolean areItemsTheSame(Object oldItem, Object newItem) {
      ProgramEvent oldEvent = (ProgramEvent)oldItem;
      ProgramEvent newEvent = (ProgramEvent)newItem;
      boolean same;
      if (oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle())) {
         same = true;
      } else {
         same = false;
      }

      return same;
   }
}
