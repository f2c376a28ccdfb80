/*
 * Column positions of the movies cursor, found once per cursor by
 * MovieRecyclerViewAdapter.createColumns and read by createItem (groupCountColumn is -1 when the
 * cursor is not grouped).
 */
package app.movies;

import app.epg.list.ColumnMap;

public final class MovieColumns implements ColumnMap {
    public int titleColumn;
    public int fileColumn;
    public int sizeColumn;
    public int serviceRefColumn;
    public int serviceRefFileColumn;
    public int lengthColumn;
    public int serviceNameColumn;
    public int descriptionColumn;
    public int descriptionExtColumn;
    public int locationColumn;
    public int timeColumn;
    public int coverColumn;
    public int pidColumn;
    public int seenColumn;
    public int seenSecondsColumn;
    public int groupCountColumn;
    public int tagsColumn;
}
