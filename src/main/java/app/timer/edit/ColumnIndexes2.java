/*
 * Column positions of the timer cursor, found once per cursor by TimerListAdapter.createColumns
 * and read by createItem.
 */
package app.timer.edit;

import app.epg.list.ColumnMap;

public final class ColumnIndexes2 implements ColumnMap {
    public int title;
    public int start;
    public int end;
    public int serviceRef;
    public int duration;
    public int serviceName;
    public int description;
    public int descriptionExtended;
    public int location;
    public int tags;
    public int eit;
    public int justPlay;
    public int alwaysZap;
    public int afterEvent;
    public int repeated;
    public int disabled;
    public int movie;
    public int vps;
    public int offsetStart;
    public int offsetEnd;
}
