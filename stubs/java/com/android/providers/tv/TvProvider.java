/*
 * Stand-in for Android's TV provider (authority android.media.tv, a system host that Robolectric
 * does not run): keeps in memory the rows that are inserted into its tables (channel, program,
 * preview_program, watch_next_program, ...), each with its new _id, and answers queries, updates
 * and deletes of a table, of one row (table/id) or of the rows of an input (?input=) or a channel
 * (?channel=), as TvContract builds those uris. Registered by the tests and the start
 * (Robolectric.setupContentProvider(TvProvider.class, "android.media.tv")).
 */
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class TvProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The rows of the table that the uri names, as far as its id or input/channel parameter selects them. */
    private synchronized List<ContentValues> select(Uri uri) {
        List<ContentValues> table = tables.get(uri.getPathSegments().get(0));
        List<ContentValues> rows = new ArrayList<>();
        if (table == null)
            return rows;
        String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        String input = uri.getQueryParameter("input");
        String channel = uri.getQueryParameter("channel");
        for (ContentValues row : table) {
            if ((id == null || id.equals(row.getAsString(TvContract.Channels._ID)))
                    && (input == null || input.equals(row.getAsString(TvContract.Channels.COLUMN_INPUT_ID)))
                    && (channel == null || channel.equals(row.getAsString(TvContract.Programs.COLUMN_CHANNEL_ID))))
                rows.add(row);
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = select(uri);
        if (projection == null) {
            LinkedHashSet<String> columns = new LinkedHashSet<>();
            for (ContentValues row : rows)
                columns.addAll(row.keySet());
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        synchronized (this) {
            row.put(TvContract.Channels._ID, nextId++);
            tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>()).add(row);
        }
        Uri rowUri = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), row.getAsLong(TvContract.Channels._ID));
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri);
        synchronized (this) {
            for (ContentValues row : rows) {
                Long id = row.getAsLong(TvContract.Channels._ID);
                row.putAll(values);
                row.put(TvContract.Channels._ID, id);
            }
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri);
        synchronized (this) {
            List<ContentValues> table = tables.get(uri.getPathSegments().get(0));
            if (table != null)
                table.removeAll(rows);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
