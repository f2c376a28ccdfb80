/*
 * Base for cursor-backed event lists: each subclass supplies queryCursor, which ChannelLoadTask
 * calls off the main thread, and all subclasses share one static cache map.
 */
package app.services;

import android.database.Cursor;

import app.epg.list.EventCursorAdapter;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public abstract class CursorListAdapter extends EventCursorAdapter {

   public static final HashMap cache = new HashMap();

   protected CursorListAdapter() {
      super(null, 0, null, null, null, null, null, null);
   }

   public abstract Cursor queryCursor();
}
