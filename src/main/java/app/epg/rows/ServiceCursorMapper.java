/*
 * Maps a view_services row (serviceref, title, bouquet) to the ProgramEvent card the search
 * screen's channel row shows and plays (SearchTask, SearchItemClickListener).
 */
package app.epg.rows;

import android.database.Cursor;

import app.epg.ProgramEvent;

public final class ServiceCursorMapper {

    public static ProgramEvent fromCursor(Cursor cursor) {
        ProgramEvent service = new ProgramEvent();
        service.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
        service.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        service.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        service.shortDescription = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));
        return service;
    }
}
