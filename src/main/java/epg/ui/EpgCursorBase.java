/*
 * Abstract adapter base that passes null or zero for every superclass argument; subclasses supply
 * the cursor.
 */
package epg.ui;

import android.database.Cursor;

import app.epg.list.EventCursorAdapter;

public abstract class EpgCursorBase extends EventCursorAdapter
{
    public abstract Cursor getCursor2();

    protected EpgCursorBase()
    {
        super(null, 0, null, null, null, null, null, null);
    }
}
