/*
 * Column positions of the single-channel EPG cursor, found once per cursor by
 * EpgSingleAdapter.createColumns and read by createItem.
 */
package epg.ui;

import app.epg.list.ColumnMap;

public final class EpgColumns implements ColumnMap
{
    public int titleColumn;
    public int startColumn;
    public int endColumn;
    public int durationColumn;
    public int descriptionColumn;
    public int extendedDescriptionColumn;
    public int currentTimeColumn;
    public int eventIdColumn;
    public int movieColumn;
    public int timerColumn;
    public int genreColumn;
}
