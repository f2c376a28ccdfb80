/*
 * Keeps two shared static lists of ids; movePending copies everything pending into the processed
 * list and removes the ids it moved from the pending list.
 */
package app;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds two lists of ids; pending ids can be moved over to the processed list.
 */
public abstract class SubtitleRegistry
{
   /** Ids waiting to be moved. */
   public static final CopyOnWriteArrayList pendingIds   = new CopyOnWriteArrayList();
   /** Ids that have been moved. */
   public static final CopyOnWriteArrayList processedIds = new CopyOnWriteArrayList();

   /** Moves all pending ids into the processed list, removes them from the pending list and tells whether any id was moved. */
   public static boolean movePending()
   {
      boolean returnvalue = false;

      final int size = pendingIds.size();

      if (size > 0)
      {
         Iterator iterator = pendingIds.iterator();

         while (iterator.hasNext())
         {
            // Entries must be Long; any other type throws ClassCastException, so it and the ids
            // after it are left pending.
            Long id = (Long) iterator.next();
            processedIds.add(id);
            // Only the moved id is removed: an id another thread adds meanwhile stays pending.
            pendingIds.remove(id);
            returnvalue = true;
         }
      }

      return returnvalue;
   }
}
