/*
 * Turns one cursor row into a card object for the row adapters, with the shape chosen by mode: 0
 * gives StorageInfo for downloads, 1 a ProgramEvent for bouquet events, 2 an EventInfo for HbbTV
 * entries, and any other value a ProgramEvent for recordings. Column indexes are cached in static
 * fields, so every mapper instance shares them. Each builder looks them up by name again before
 * reading. The static builders can therefore be called with any suitable cursor, without an
 * adapter.
 */
package app.epg.rows;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import androidx.leanback.database.CursorMapper;

import app.connection.AppPreferences;
import app.epg.EventInfo;
import app.epg.ProgramEvent;
import app.epg.StorageInfo;
import app.format.Database;
import util.DateUtils;

import java.io.ByteArrayInputStream;
import java.text.ParseException;

public final class RowCursorMapper extends CursorMapper {
    public static int downloadServiceNameColumn;
    public static int downloadServiceRefColumn;
    public static int downloadSizeColumn;
    public static int downloadTitleColumn;
    public static int eventBouquetColumn;
    public static int eventCurrentTimeColumn;
    public static int eventDescriptionColumn;
    public static int eventDescriptionExtColumn;
    public static int eventDurationColumn;
    public static int eventEndColumn;
    public static int eventIdColumn;
    public static int eventServiceNameColumn;
    public static int eventServiceRefColumn;
    public static int eventStartColumn;
    public static int eventTitleColumn;
    public static int expColumn;
    public static int fileColumn;
    public static int genreColumn;
    public static int hbbtvIdColumn;
    public static int hbbtvTitleColumn;
    public static int htmlColumn;
    public static int lengthColumn;
    public static int locationColumn;
    public static int nextEventTitleColumn;
    public static int piconColumn;
    public static int posColumn;
    public static int progressColumn;
    public static int recordingCoverColumn;
    public static int recordingDescriptionColumn;
    public static int recordingDescriptionExtColumn;
    public static int recordingGenreColumn;
    public static int recordingLocationColumn;
    public static int recordingServiceNameColumn;
    public static int recordingServiceRefColumn;
    public static int recordingSizeColumn;
    public static int recordingTimeColumn;
    public static int recordingTitleColumn;
    public static int seenColumn;
    public static int seenPercentColumn;
    public static int serviceRefFileColumn;
    public static int statusColumn;
    public static int statusTextColumn;
    public static int timestampColumn;
    public static int uidColumn;
    public static int urlColumn;
    public final int mode;

    public RowCursorMapper(int mode) {
        this.mode = mode;
    }

    public static ProgramEvent eventFromCursor(Cursor cursor) {
        bindEventColumns(cursor);
        ProgramEvent epgEvent = new ProgramEvent();
        epgEvent.note = cursor.getString(eventCurrentTimeColumn);
        epgEvent.setTitle(cursor.getString(eventTitleColumn));
        epgEvent.setPrimaryName(cursor.getString(eventDescriptionColumn));
        epgEvent.setSecondaryName(cursor.getString(eventDescriptionExtColumn));
        epgEvent.tag = cursor.getString(eventIdColumn);
        // The following event is a separate ProgramEvent with only a title and a start, taken from
        // this row's end column, and is linked through parent.
        ProgramEvent nextEvent = new ProgramEvent();
        nextEvent.setTitle(cursor.getString(nextEventTitleColumn));
        try {
            // End is parsed with the database's parseDate, while start below uses DateUtils with
            // the configured dateFormat. A ParseException just leaves the start unset.
            String string = cursor.getString(eventEndColumn);
            if (string != null) {
                nextEvent.setStart(Database.getInstance().parseDate(string));
            }
        } catch (ParseException ignored) {
        }
        epgEvent.parent = nextEvent;
        epgEvent.setServiceName(cursor.getString(eventServiceNameColumn));
        epgEvent.setServiceRef(cursor.getString(eventServiceRefColumn));
        try {
            String start = cursor.getString(eventStartColumn);
            if (start != null && start.length() > 0) {
                epgEvent.setStart(DateUtils.parseDate(start, Database.getInstance().settings.dateFormat));
            } else {
                // A null or empty start goes to the same catch as a bad date, so the start stays
                // unset instead of failing the row.
                throw new ParseException("Null value", 0);
            }
        } catch (ParseException ignored) {
        }
        epgEvent.setDurationMinutes(cursor.getString(eventDurationColumn));
        epgEvent.shortDescription = cursor.getString(eventBouquetColumn);
        // When pos exists it is stored plus one, so pos 0 becomes sortIndex 1. When the column is
        // absent (-1), sortIndex is left unchanged.
        if (posColumn >= 0) {
            epgEvent.sortIndex = cursor.getInt(posColumn) + 1;
        }
        // The optional genre value is stored in parentalRating.
        if (genreColumn >= 0) {
            epgEvent.parentalRating = cursor.getInt(genreColumn);
        }
        return epgEvent;
    }

    public static ProgramEvent recordingFromCursor(Cursor cursor) {
        bindRecordingColumns(cursor);
        ProgramEvent epgEvent = new ProgramEvent();
        try {
            String string = cursor.getString(recordingTimeColumn);
            if (string != null && string.length() > 0) {
                epgEvent.setStart(DateUtils.parseDate(string, Database.getInstance().settings.dateFormat));
            } else {
                // Same handling as the event start: a null or empty time leaves the start unset.
                throw new ParseException("Null value", 0);
            }
        } catch (ParseException ignored) {
        }
        epgEvent.setTitle(cursor.getString(recordingTitleColumn));
        epgEvent.setPrimaryName(cursor.getString(recordingDescriptionColumn));
        epgEvent.setSecondaryName(cursor.getString(recordingDescriptionExtColumn));
        epgEvent.setServiceName(cursor.getString(recordingServiceNameColumn));
        epgEvent.setServiceRef(cursor.getString(recordingServiceRefColumn));
        // Unlike events, recordings get no following-event link.
        epgEvent.parent = null;
        // The length column is taken as seconds. updateEndTime runs only after both the start and
        // durationSeconds are assigned.
        epgEvent.durationSeconds = cursor.getInt(lengthColumn);
        epgEvent.updateEndTime();
        epgEvent.setFolder(cursor.getString(recordingLocationColumn));
        epgEvent.subtitle = cursor.getString(fileColumn);
        epgEvent.folderPath = cursor.getString(serviceRefFileColumn);
        // The size column is read as a long into eventId, and genre into parentalRating.
        epgEvent.eventId = cursor.getLong(recordingSizeColumn);
        epgEvent.parentalRating = cursor.getInt(recordingGenreColumn);
        try {
            // The cover blob is decoded only when show_cover_tv is on, which defaults to false. A
            // null or empty blob leaves thumbnail unset, and any exception while decoding is
            // swallowed.
            if (AppPreferences.getDefault().getBoolean("show_cover_tv", false)) {
                byte[] blob = cursor.getBlob(recordingCoverColumn);
                if (blob != null && blob.length > 0) {
                    epgEvent.thumbnail = BitmapFactory.decodeStream(new ByteArrayInputStream(blob));
                }
            }
        } catch (Exception ignored) {
        }
        Integer seen = cursor.getInt(seenColumn);
        if (seen != null) {
            epgEvent.setPriority(seen);
        }
        Float seenPercent = cursor.getFloat(seenPercentColumn);
        if (seenPercent != null) {
            epgEvent.setScore(seenPercent);
        }
        return epgEvent;
    }

    public static EventInfo hbbtvFromCursor(Cursor cursor) {
        bindHbbtvColumns(cursor);
        // The hbbtv_id value is passed twice, as the id and as the fourth EventInfo argument.
        Integer id = cursor.getInt(hbbtvIdColumn);
        String title = cursor.getString(hbbtvTitleColumn);
        String url = cursor.getString(urlColumn);
        String picon = cursor.getString(piconColumn);
        // html and exp are true only when their column holds exactly 1; 0 or any other number
        // reads as false.
        boolean html = cursor.getInt(htmlColumn) == 1;
        boolean exp = cursor.getInt(expColumn) == 1;
        EventInfo eventInfo = new EventInfo(id, title, url, id, picon, null, true, html, exp);
        return eventInfo;
    }

    /**
     * getColumnIndexOrThrow fails with IllegalArgumentException if any of these ten columns is
     * missing from the cursor.
     */
    public static void bindDownloadColumns(Cursor cursor) {
        timestampColumn = cursor.getColumnIndexOrThrow("timestamp");
        uidColumn = cursor.getColumnIndexOrThrow("uid");
        statusColumn = cursor.getColumnIndexOrThrow("status");
        statusTextColumn = cursor.getColumnIndexOrThrow("statustext");
        downloadTitleColumn = cursor.getColumnIndexOrThrow("title");
        progressColumn = cursor.getColumnIndexOrThrow("progress");
        downloadServiceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        downloadServiceNameColumn = cursor.getColumnIndexOrThrow("servicename");
        downloadSizeColumn = cursor.getColumnIndexOrThrow("size");
        locationColumn = cursor.getColumnIndexOrThrow("location");
    }

    /**
     * Twelve columns are required and throw if missing.
     */
    public static void bindEventColumns(Cursor cursor) {
        eventCurrentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
        eventTitleColumn = cursor.getColumnIndexOrThrow("title");
        eventDescriptionColumn = cursor.getColumnIndexOrThrow("description");
        eventDescriptionExtColumn = cursor.getColumnIndexOrThrow("description_extended");
        eventIdColumn = cursor.getColumnIndexOrThrow("eventid");
        nextEventTitleColumn = cursor.getColumnIndexOrThrow("nextevent_title");
        eventServiceNameColumn = cursor.getColumnIndexOrThrow("servicename");
        eventServiceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        eventStartColumn = cursor.getColumnIndexOrThrow("start");
        eventEndColumn = cursor.getColumnIndexOrThrow("end");
        eventDurationColumn = cursor.getColumnIndexOrThrow("duration");
        eventBouquetColumn = cursor.getColumnIndexOrThrow("bouquet");
        // pos and genre are the only optional columns in any of the bind methods. getColumnIndex
        // returns -1 when a column is missing, and eventFromCursor checks for that before reading.
        posColumn = cursor.getColumnIndex("pos");
        genreColumn = cursor.getColumnIndex("genre");
    }

    /**
     * All six HbbTV columns are required.
     */
    public static void bindHbbtvColumns(Cursor cursor) {
        hbbtvIdColumn = cursor.getColumnIndexOrThrow("hbbtv_id");
        hbbtvTitleColumn = cursor.getColumnIndexOrThrow("title");
        urlColumn = cursor.getColumnIndexOrThrow("url");
        piconColumn = cursor.getColumnIndexOrThrow("picon");
        htmlColumn = cursor.getColumnIndexOrThrow("html");
        expColumn = cursor.getColumnIndexOrThrow("exp");
    }

    /**
     * All fifteen recording columns are required.
     */
    public static void bindRecordingColumns(Cursor cursor) {
        recordingTitleColumn = cursor.getColumnIndexOrThrow("title");
        recordingServiceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        recordingServiceNameColumn = cursor.getColumnIndexOrThrow("servicename");
        recordingDescriptionColumn = cursor.getColumnIndexOrThrow("description");
        recordingDescriptionExtColumn = cursor.getColumnIndexOrThrow("descriptionext");
        fileColumn = cursor.getColumnIndexOrThrow("file");
        recordingSizeColumn = cursor.getColumnIndexOrThrow("size");
        serviceRefFileColumn = cursor.getColumnIndexOrThrow("servicereffile");
        lengthColumn = cursor.getColumnIndexOrThrow("length");
        recordingLocationColumn = cursor.getColumnIndexOrThrow("location");
        recordingTimeColumn = cursor.getColumnIndexOrThrow("time");
        seenColumn = cursor.getColumnIndexOrThrow("seen");
        seenPercentColumn = cursor.getColumnIndexOrThrow("seenpercent");
        recordingCoverColumn = cursor.getColumnIndexOrThrow("cover");
        recordingGenreColumn = cursor.getColumnIndexOrThrow("genre");
    }

    @Override
    public final Object bind(Cursor cursor) {
        switch (this.mode) {
            case 0:
                bindDownloadColumns(cursor);
                StorageInfo storageInfo = new StorageInfo();
                try {
                    String string = cursor.getString(timestampColumn);
                    if (string != null && string.length() > 0) {
                        // Same handling as the other dates: a null or empty timestamp leaves
                        // scanned unset.
                        storageInfo.scanned = DateUtils.parseDate(string, Database.getInstance().settings.dateFormat);
                    } else {
                        throw new ParseException("Null value", 0);
                    }
                } catch (ParseException ignored) {
                }
                // Download columns go into StorageInfo fields with different names: title to
                // vendor, serviceref to label, servicename to version, progress to available, size
                // to total, status to count, statustext to model and location to path.
                storageInfo.vendor = cursor.getString(downloadTitleColumn);
                storageInfo.label = cursor.getString(downloadServiceRefColumn);
                storageInfo.version = cursor.getString(downloadServiceNameColumn);
                storageInfo.available = cursor.getInt(progressColumn);
                storageInfo.total = cursor.getInt(downloadSizeColumn);
                storageInfo.uuid = cursor.getString(uidColumn);
                storageInfo.count = cursor.getInt(statusColumn);
                storageInfo.model = cursor.getString(statusTextColumn);
                storageInfo.available = cursor.getInt(progressColumn);
                storageInfo.path = cursor.getString(locationColumn);
                return storageInfo;
            case 1:
                return eventFromCursor(cursor);
            case 2:
                return hbbtvFromCursor(cursor);
            default:
                return recordingFromCursor(cursor);
        }
    }

    @Override
    public final void bindColumns(Cursor cursor) {
        switch (this.mode) {
            case 0:
                bindDownloadColumns(cursor);
                return;
            case 1:
                bindEventColumns(cursor);
                return;
            case 2:
                bindHbbtvColumns(cursor);
                return;
            default:
                bindRecordingColumns(cursor);
                return;
        }
    }
}
